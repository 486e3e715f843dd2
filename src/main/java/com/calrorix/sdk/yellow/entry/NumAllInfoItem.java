/*
 * Holds what is known about one number: fields from server JSON, parsed name entries, local and
 * ussd marker data, and lazily built CallerIdItem, ContactItem and ComposeMessageItem views over
 * the raw JSON. fromCursor builds an item from a database row. It decrypts the first column and
 * parses its "data" object through fromJson, then layers markers and timestamps from the other
 * columns on top. isLegal combines isValid, hasExpired and isFromNumDic to decide whether an item
 * is usable, with expiry counted in seconds from the local receipt time.
 */
package com.calrorix.sdk.yellow.entry;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.CryptoUtil;
import com.calrorix.TeddyLog;
import com.calrorix.sdk.yellow.ConfigManager;
import com.calrorix.sdk.yellow.util.NetEnv;
import com.calrorix.sdk.yellow.util.UssdConfig;
import com.calrorix.yellow.entry.BaseItem;
import com.calrorix.yellow.entry.CallerIdItem;
import com.calrorix.yellow.entry.CallerIdItem.MarkerData;
import com.calrorix.yellow.entry.ComposeMessageItem;
import com.calrorix.yellow.entry.ContactItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumAllInfoItem extends BaseItem {
    private static final boolean DEBUG;
    private static final String KEY_NAMES = "names";
    private static final String KEY_EXPIRES = "expires";

    private static final String TAG = "NumAllInfoItem";

    static {
        DEBUG = NetEnv.DEBUG;
    }

    /**
     * The raw JSON handed to the lazy views; fromCursor stores the whole decrypted text here, not
     * only its "data" part.
     */
    private String mJson = null;
    /**
     * Only read and written through its accessors in this class.
     */
    private boolean mIsParsed = false;
    /**
     * Filled by fromJson from the "names" array only when the object has no "name" field, and null
     * when that array is absent or empty.
     */
    private List<NameItem> mNames;
    private CallerIdItem mCallerIdItem;
    private ContactItem mContactItem;
    private ComposeMessageItem mComposeMessageItem;
    /**
     * Set by fromCursor from the sixth column when that column is non-empty.
     */
    private String mCorrectedName;
    /**
     * Built by fromCursor from the fifth column, and it takes precedence over the ussd marker when
     * both exist.
     */
    private MarkerData mLocalMarkerData;
    /**
     * Built by fromCursor from the "msg" column, but only while ConfigManager reports ussd
     * enabled.
     */
    private MarkerData mUssdMarkerData;

    /**
     * Built once from the current number and JSON, and a later setJson does not rebuild it; the
     * two getters below behave the same way.
     */
    public CallerIdItem getCallerIdItem() {
        if (mCallerIdItem == null)
            mCallerIdItem = new CallerIdItem(mNumber, mJson);
        return mCallerIdItem;
    }

    public ContactItem getContactItem() {
        if (mContactItem == null)
            mContactItem = new ContactItem(mNumber, mJson);
        return mContactItem;
    }

    public ComposeMessageItem getCompMessageItem() {
        if (mComposeMessageItem == null)
            mComposeMessageItem = new ComposeMessageItem(mNumber, mJson);
        return mComposeMessageItem;
    }

    public String getJson() {
        return mJson;
    }

    public void setJson(String mJson) {
        this.mJson = mJson;
    }

    public boolean isParsed() {
        return mIsParsed;
    }

    public void setIsParsed(boolean mIsParsed) {
        this.mIsParsed = mIsParsed;
    }

    public List<NameItem> getNames() {
        return mNames;
    }

    public void setNames(List<NameItem> mNames) {
        this.mNames = mNames;
    }

    public String getCorrectedName() {
        return mCorrectedName;
    }

    public void setCorrectedName(String mCorrectedName) {
        this.mCorrectedName = mCorrectedName;
    }

    public MarkerData getLocalMarkerData() {
        return mLocalMarkerData;
    }

    public void setLocalMarkerData(MarkerData mLocalMarkerData) {
        this.mLocalMarkerData = mLocalMarkerData;
    }

    public MarkerData getUssdMarkerData() {
        return mUssdMarkerData;
    }

    public void setUssdMarkerData(MarkerData mUssdMarkerData) {
        this.mUssdMarkerData = mUssdMarkerData;
    }

    /**
     * A server timestamp of -1 marks the item invalid.
     */
    public boolean isValid() {
        return mSrvTimestamp != -1;
    }

    /**
     * Works in seconds. With now at 1000, received time at 400 and expires at 300, past is 600 and
     * the item has expired. When expires is -1, the limit is NetEnv.MAX_CACHE_TIME instead.
     */
    public boolean hasExpired() {
        long now = System.currentTimeMillis() / 1000;
        long past = now - mLocalReceivedTime;
        return mExpires != -1 ?
                past > mExpires : past > NetEnv.MAX_CACHE_TIME;
    }

    /**
     * True when any locally sourced data is present, regardless of validity or expiry.
     */
    public boolean hasLocalData() {
        return !TextUtils.isEmpty(mCorrectedName) || mLocalMarkerData != null
                || mUssdMarkerData != null;
    }

    public boolean isFromNumDic() {
        return mSrvTimestamp == 0 && mLocalReceivedTime == 0;
    }

    public boolean isLegal() {
        return isLegal(false);
    }

    /**
     * An item is legal when it is valid, unexpired unless ignoreTimeout is set, and does not have
     * both timestamps at zero. For example, a cursor row with times -1 and -1 plus a corrected
     * name ends with both at 0. isValid is then true but so is isFromNumDic, so isLegal is false
     * even though hasLocalData is true.
     */
    public boolean isLegal(boolean ignoreTimeout) {
        boolean valid = isValid();
        boolean expired = ignoreTimeout ? false : hasExpired();
        boolean fromDic = isFromNumDic();
        return valid && !expired && !fromDic;
    }

    /**
     * Expects columns in this order: encrypted record, update time, received time, number,
     * corrected name and ussd content, then msg at 6 and is_manual at 7 when present. Those two
     * are detected by name but read by position, so a cursor that names them must also place them
     * there. Returns null when the first column is empty, or when the decrypted JSON has no "data"
     * member or does not parse.
     */
    public static NumAllInfoItem fromCursor(Cursor cursor) {
        String key = cursor.getString(0);
        int updateTime = cursor.getInt(1);
        int receivedTime = cursor.getInt(2);
        String number = cursor.getString(3);
        String correctedName = cursor.getString(4);
        String ussdContent = cursor.getString(5);
        String msg = null;
        int isManual = 0;

        if (cursor.getColumnIndex("msg") != -1) {
            msg = cursor.getString(6);
        }

        if (cursor.getColumnIndex("is_manual") != -1) {
            isManual = cursor.getInt(7);
        }

        if (!TextUtils.isEmpty(key)) {
            String json = null;
            if (NetEnv.ENABLE_SAME_ENCRYPT_KEY) {
                json = CryptoUtil.decryptWithFileKey(key);
            } else {
                json = CryptoUtil.decryptWithContactKey(key);
            }
            if (DEBUG)
                TeddyLog.debug(TAG, "NumAllInfo from Cursor rawJson: " + json);
            JSONObject jsonObject = null;
            NumAllInfoItem infoItem = null;
            try {
                jsonObject = new JSONObject(json);
                if (jsonObject.has("data")) {
                    // Only the "data" member's text is parsed into fields, through fromJson.
                    infoItem = fromJson(jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                if (DEBUG) {
                    Log.e(TAG, "parser db number json error:", e);
                }
            }
            if (infoItem != null) {
                // Keeps the full decrypted envelope, so the lazy views see the outer object with
                // its "data" member.
                infoItem.setJson(json);
                // The row's number is used only when the JSON gave no "phone".
                if (TextUtils.isEmpty(infoItem.mNumber))
                    infoItem.mNumber = number;
                MarkerData localMarkerData = null;
                if (!TextUtils.isEmpty(correctedName)) {
                    localMarkerData = new MarkerData(0, correctedName,
                            MarkerData.getRiskLevel(correctedName));
                    localMarkerData.setIsCustomMark(true);
                    localMarkerData.setNoMark("无标记".equals(correctedName));
                    // An is_manual of 1 sets tag type -1 on the local marker, and rows without
                    // that column default to 0.
                    if (isManual == 1) {
                        localMarkerData.setTagType(-1);
                    }
                    infoItem.setLocalMarkerData(localMarkerData);
                    // Any marker turns -1 times into 0, making the item valid; when both end at 0,
                    // isFromNumDic reports it.
                    updateTime = (updateTime == -1) ? 0 : updateTime;
                    receivedTime = (receivedTime == -1) ? 0 : receivedTime;
                }
                MarkerData ussdMarkerData = null;
                // Skipped while ConfigManager has ussd disabled, even when the column holds text.
                if (!TextUtils.isEmpty(msg) && ConfigManager.INSTANCE.isUssdEnabled()) {
                    if (DEBUG)
                        Log.d(TAG, "ussd enable & type = true + " + UssdConfig.USSD_TYPE_BASE
                                + UssdConfig.INSTANCE.getShowType());
                    ussdMarkerData = new MarkerData(0, msg, MarkerData.getRiskLevel(msg));
                    // Unlike the local marker, this one is not flagged as custom and never gets
                    // the manual tag type.
                    ussdMarkerData.setIsCustomMark(false);
                    ussdMarkerData.setNoMark("无标记".equals(msg));
                    infoItem.setUssdMarkerData(ussdMarkerData);
                    updateTime = (updateTime == -1) ? 0 : updateTime;
                    receivedTime = (receivedTime == -1) ? 0 : receivedTime;
                }

                // Ussd content fills the corrected name, while the corrected-name column only
                // feeds the local marker.
                if (!TextUtils.isEmpty(ussdContent)) {
                    infoItem.setCorrectedName(ussdContent);
                }

                // Builds the CallerIdItem now from the stored JSON, then gives it the local
                // marker, or the ussd marker when there is no local one.
                CallerIdItem callerIdItem = infoItem.getCallerIdItem();
                if (callerIdItem != null) {
                    if (localMarkerData != null) {
                        callerIdItem.setMarkerData(localMarkerData);
                    } else if (ussdMarkerData != null) {
                        callerIdItem.setMarkerData(ussdMarkerData);
                    }
                }
                // Row timestamps overwrite any updatetime that fromJson took from the JSON.
                infoItem.setSrvTimestamp(updateTime);
                infoItem.setLocalReceivedTime(receivedTime);
            }
            return infoItem;
        }
        return null;
    }

    /**
     * Returns null only for empty input. A parse error returns the item with whatever fields were
     * read before the error, so a caller may get an item with no number or timestamp. "name" wins
     * over "names", and "names" is used only when it is an array.
     */
    public static NumAllInfoItem fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            if (DEBUG)
                TeddyLog.debug(TAG, "NumAllInfoItem fromJson strJson null.");
            return null;
        }
        JSONObject result;
        NumAllInfoItem item = new NumAllInfoItem();
        try {
            result = new JSONObject(json);
            if (result.has("phone")) {
                item.setNumber(result.getString("phone"));
            }
            if (result.has("name")) {
                item.setName(result.getString("name"));
            } else if (result.has(KEY_NAMES) && result.get(KEY_NAMES) instanceof JSONArray)
                item.setNames(parserNames(result));
            if (result.has(KEY_EXPIRES))
                item.setExpires(result.getLong(KEY_EXPIRES));
            if (result.has("updatetime")) {
                item.setSrvTimestamp(result.getInt("updatetime"));
            }
        } catch (JSONException e) {
            if (DEBUG) {
                Log.e(TAG, "Paser JSONObject to NumAllInfoItem error:", e);
            }
        }
        return item;
    }

    /**
     * Returns null when the array is missing or empty, and skips entries that NameItem.from
     * rejects. An exception partway through returns the entries parsed so far.
     */
    private static List<NameItem> parserNames(final JSONObject json) {
        List<NameItem> names = null;
        if (json == null)
            return names;
        try {
            final JSONArray namesArray = json.getJSONArray(KEY_NAMES);
            if (namesArray != null && namesArray.length() > 0) {
                if (DEBUG) {
                    Log.i(TAG, "Parser names : " + namesArray);
                }
                final int len = namesArray.length();
                names = new ArrayList<>(len);
                NameItem item = null;
                for (int i = 0; i < len; ++i) {
                    item = NameItem.from(namesArray.getJSONObject(i));
                    if (item != null)
                        names.add(item);
                }
            }
        } catch (JSONException e) {
            if (DEBUG) {
                Log.e(TAG, "Parser names exception", e);
            }
        }
        return names;
    }

    /**
     * One entry of the "names" array, holding a name, sign, logo and a list of key strings, any of
     * which may be null.
     */
    public static class NameItem {
        private static final String KEY_SIGN = "sign";
        private static final String KEY_NAME = "name";
        private static final String KEY_LOGO = "logo";
        private static final String KEY_NAMES_KEYS = "keys";

        private String name;
        private String sign;
        private String logo;
        private List<String> keys;

        public NameItem(String name, String sign, String logo, List<String> keys) {
            super();
            this.name = name;
            this.sign = sign;
            this.logo = logo;
            this.keys = keys;
        }

        public String getSign() {
            return sign;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public List<String> getKeys() {
            return keys;
        }

        /**
         * Returns null for null input, when all four fields are empty, or when any read throws; an
         * empty "keys" array leaves keys null. For example, {"logo":"a.png"} yields an item with
         * only a logo, while {"keys":[]} yields null.
         */
        public static NameItem from(JSONObject json) {
            NameItem item = null;
            if (json == null)
                return item;
            String name = null;
            String sign = null;
            String logo = null;
            List<String> keys = null;
            try {
                if (json.has(KEY_NAME))
                    name = json.getString(KEY_NAME);
                if (json.has(KEY_SIGN))
                    sign = json.getString(KEY_SIGN);
                if (json.has(KEY_LOGO))
                    logo = json.getString(KEY_LOGO);
                if (json.has(KEY_NAMES_KEYS) && json.get(KEY_NAMES_KEYS) instanceof JSONArray) {
                    final JSONArray keysArray = json.getJSONArray(KEY_NAMES_KEYS);
                    if (keysArray != null && keysArray.length() > 0) {
                        keys = new ArrayList<>(keysArray.length());
                        for (int i = 0; i < keysArray.length(); ++i)
                            keys.add(keysArray.getString(i));
                    }
                }
                if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(sign)
                        || !TextUtils.isEmpty(logo) || keys != null)
                    item = new NameItem(name, sign, logo, keys);
            } catch (JSONException e) {
                if (NetEnv.DEBUG)
                    Log.e(TAG, "JSONException", e);
            }
            return item;
        }
    }

}
