package com.calrorix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.yellow.entry.LocalDataEntry;
import com.calrorix.yellow.entry.RequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * The numbers kept on the phone: the provider's "num" table, where the offline dictionary
 * answers for numbers without a stored reply.
 */
public class LocalNumSource {
    /**
     * The four-column number query that NumDicCursor recognises. Its last entry carries the local
     * columns too, so that fromCursor finds every column at its position.
     */
    private static final String[] PROJECTION = {
            "data", "updatetime", "receivedtime", "phone, type, name, msg, is_manual"
    };

    private static LocalNumSource instance;
    private final Context context;

    private LocalNumSource(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalNumSource getInstance(Context context) {
        if (instance == null) {
            instance = new LocalNumSource(context);
        }
        return instance;
    }

    /** The stored or dictionary item for the number, null when there is none. */
    public static NumAllInfoItem queryNumber(Context context, String number) {
        if (number == null) {
            return null;
        }
        Cursor cursor = new YellowPageResolver(context, "num").query(PROJECTION, "phone=?",
                new String[]{number, "0"}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? NumAllInfoItem.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The items known for the numbers; those with local marks or names are also listed in
     * localDataList, so a reply from the server keeps them.
     */
    public List<NumAllInfoItem> queryNumbers(List<RequestData> requests, List<String> numbers,
                                             List<LocalDataEntry> localDataList) {
        List<NumAllInfoItem> items = new ArrayList<>();
        for (String number : numbers) {
            NumAllInfoItem item = queryNumber(context, number);
            if (item == null) {
                continue;
            }
            items.add(item);
            if (item.hasLocalData()) {
                localDataList.add(localDataOf(number, item));
            }
        }
        return items;
    }

    /** The user's own data of a stored item (corrected name, marks), for a reply to keep. */
    static LocalDataEntry localDataOf(String number, NumAllInfoItem item) {
        LocalDataEntry local = new LocalDataEntry(number);
        local.setCorrectedName(item.getCorrectedName());
        local.setLocalMarkerData(item.getLocalMarkerData());
        local.setUssdMarkData(item.getUssdMarkerData());
        return local;
    }

    /** Keeps a server reply (encrypted as it came) for the number. */
    public static void saveReply(Context context, String number, String encryptedReply,
                                 int updateTime, int receivedTime) {
        ContentValues values = new ContentValues();
        values.put("phone", number);
        values.put("data", encryptedReply);
        values.put("updatetime", updateTime);
        values.put("receivedtime", receivedTime);
        TableAccessor num = new YellowPageResolver(context, "num");
        if (num.update(values, "phone=?", new String[]{number}) == 0) {
            num.insert(values);
        }
    }
}
