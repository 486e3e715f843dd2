/*
 * Gathers caller details for one phone number by running four single-item lookups: the contact
 * database, the blacklist cache, the yellow-page engine and the call log. The results are zipped
 * into a QueryInfo, and formatQueryResult turns that into the QueryResult fields a popup reads:
 * name, marker text, avatar, background drawable and call-log id. verifyIsStranger repeats only
 * the contact lookup for the stranger icon. Callers reach the single shared instance through
 * getInstance.
 */
package com.android.dialer.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.android.dialer.App;
import com.android.dialer.R;
import com.android.dialer.calllog.CallLogQuery;
import com.android.dialer.callreceive.ContactInfo;
import com.android.dialer.callreceive.QueryInfo;
import com.dalriren.data.DataSource;
import com.socks.library.KLog;
import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.yellow.entry.CallerIdItem;
import com.calrorix.yellow.entry.RequestData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询联系人数据库中的名字或头像、是否在BlackList中、黄页标记，以及通话记录中的详情id
 */
public class NumberInfoQuery {

    private NumberInfoQuery() {

    }

    /**
     * 验证是否陌生人，作陌生人图标显示判断
     */
    @SuppressLint("CheckResult")
    public Observable<Boolean> verifyIsStranger(String number) {
        // Emits true when the contact cursor is null or has no rows, and closes the cursor before
        // emitting.
        return Observable.<Boolean>create(emitter -> {
            Cursor cursor = App.getContactCursorOfPhone(number);
            boolean stranger = cursor == null || cursor.getCount() <= 0;
            if (cursor != null)
                cursor.close();
            emitter.onNext(stranger);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 查询来电信息
     */
    @SuppressLint("CheckResult")
    public Observable<QueryInfo> queryNumberInfo(String number) {
        // QueryInfo casts its arguments by position, so this order must stay: 0 contact, 1
        // blacklist, 2 yellow page, 3 call-log id.
        final List<ObservableSource<Object>> observableList = new ArrayList<>(4);
        observableList.add(contactObservable(number));
        observableList.add(blockObservable(number));
        observableList.add(yellowPageInfo(number));
        observableList.add(phoneDetailIdObservable(number));

        // zip combines the first item from each source in list order. subscribeOn makes all four
        // sources subscribe on the io scheduler, so their cursor, stream and engine calls run off
        // the caller's thread.
        return Observable.zip(observableList,
                objects -> new QueryInfo(objects[0], objects[1], objects[2], objects[3]))
                .subscribeOn(Schedulers.io());
    }

    /**
     * 转换为弹窗显示的信息
     */
    public QueryResult formatQueryResult(QueryInfo queryInfo) {
        ContactInfo info = queryInfo.getContactInfo();
        NumAllInfoItem allInfoItem = queryInfo.getNumAllInfoItem();

        QueryResult result = new QueryResult();
        // The contact name wins over the yellow-page name; when both are empty, name stays null.
        if (!TextUtils.isEmpty(info.getName())) result.name = info.getName();
        else if (!TextUtils.isEmpty(allInfoItem.getName()))
            result.name = allInfoItem.getName();

        CallerIdItem.MarkerData markerData = allInfoItem.getCallerIdItem().getMarkerData();
        if (markerData != null && !TextUtils.isEmpty(markerData.getClassify())) {
            // Example: a counter of 25 and a classify of "Fraud" produce "25 people have been
            // tagged as Fraud".
            result.phoneMark = markerData.getCounter() + " people have been tagged as " + markerData.getClassify();
            KLog.e("Michel", "result.phoneMark is " + result.phoneMark);
        }

        result.isBlack = queryInfo.isBlack();

        // head stays null when the contact has no decodable photo.
        if (info.getHead() != null) result.head = info.getHead();

        // Blacklist takes precedence over the marker. The marker's risk level picks red for 0 and
        // yellow for 1; any other level gets the default, as an unmarked number does.
        if (queryInfo.isBlack())
            result.bgRes = R.drawable.ico_bg_block;
        else if (markerData != null) {
            KLog.e("Michel", "RiskLevel is " + markerData.getRiskLevel());
            if (markerData.getRiskLevel() == 0)
                result.bgRes = R.drawable.ico_bg_red;
            else if (markerData.getRiskLevel() == 1)
                result.bgRes = R.drawable.ico_bg_yellow;
            else
                result.bgRes = R.drawable.ico_bg_default;
        } else
            result.bgRes = R.drawable.ico_bg_default;

        result.isStranger = info.isStranger();
        result.phoneDetailId = queryInfo.getPhoneDetailId();

        return result;
    }

    /**
     * Fills a ContactInfo from the first matching contact row. Any exception is printed and the
     * partly filled info is still emitted, so the zip still receives an item for this slot.
     */
    private ObservableSource<Object> contactObservable(String phone) {
        return Observable.create(emitter -> {
            ContactInfo info = new ContactInfo();
            Cursor cursor = null;
            try {
                cursor = App.getContactCursorOfPhone(phone);
                // A non-empty lookup marks the number as known; a null or empty cursor marks it as
                // a stranger.
                if (cursor != null && cursor.getCount() > 0) {
                    info.setStranger(false);
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex(PhoneLookup.CONTACT_ID);
                    if (index > 0) {
                        Long contactID = cursor.getLong(index);
                        // The avatar Uri points at the photo directory under the contact's Uri,
                        // while the bitmap is read directly from the contact Uri.
                        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactID);
                        info.setAvatarUri(Uri.withAppendedPath(uri, Contacts.Photo.CONTENT_DIRECTORY));

                        // Passing true asks the provider for the high-resolution photo when one
                        // exists.
                        InputStream input = Contacts.openContactPhotoInputStream(
                                App.getContext().getContentResolver(),
                                uri,
                                true);
                        Bitmap head = BitmapFactory.decodeStream(input);
                        // The stream is closed after decoding, whether or not a bitmap resulted.
                        if (input != null) input.close();
                        if (head != null) info.setHead(head);
                    }

                    String name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                    if (!TextUtils.isEmpty(name)) info.setName(name);
                } else
                    info.setStranger(true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            emitter.onNext(info);
        });
    }

    /**
     * Answers from the blacklist repository's cache rather than a fresh query.
     */
    private ObservableSource<Object> blockObservable(String phone) {
        return Observable.create(emitter ->
                emitter.onNext(DataSource.getInstance().blackListRepository()
                        .isInBlackListCache(phone))
        );
    }

    private ObservableSource<Object> yellowPageInfo(String phone) {

        return Observable.create(emitter -> {
            // The engine request is built for this number with network access enabled.
            RequestData requestData = new RequestData.Builder()
                    .setNumber(phone)
                    .setAccessNetwork(true)
                    .setDataType(0).build();

            NumAllInfoItem numAllInfoItem = YellowPageEngine.getInstance().getNumInfo(requestData);
            // A null engine result becomes an empty NumAllInfoItem, so the zip still gets an
            // object in the yellow-page slot.
            emitter.onNext(numAllInfoItem == null ? new NumAllInfoItem() : numAllInfoItem);
        });
    }

    private ObservableSource<Object> phoneDetailIdObservable(String phone) {
        return Observable.create(emitter -> {
            Cursor cursor = null;
            // Stays -1 when the call log has no row for the number or the query throws.
            long id = -1L;
            try {
                cursor = App.getCallDetail(phone);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // Only the first row's ID column is used.
                    id = cursor.getLong(CallLogQuery.ID);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            emitter.onNext(id);
        });
    }

    /**
     * The holder class is loaded on the first call, which creates the instance lazily; the JVM's
     * class initialisation makes that creation happen once.
     */
    public static NumberInfoQuery getInstance() {
        return NumberInfoQueryHelper.INSTANCE;
    }

    private static class NumberInfoQueryHelper {
        private static NumberInfoQuery INSTANCE = new NumberInfoQuery();
    }

    /**
     * Non-static inner class, so each instance is tied to a NumberInfoQuery; formatQueryResult
     * creates it and fills every field it uses.
     */
    public class QueryResult {
        public boolean isBlack;
        public String name;       // 通讯录或黄页名字
        public String phoneMark;     // 标记
        public Bitmap head;
        /**
         * A drawable resource id chosen by formatQueryResult from the blacklist flag and the
         * marker risk level.
         */
        public int bgRes;
        public Long phoneDetailId;
        public boolean isStranger;
    }
}
