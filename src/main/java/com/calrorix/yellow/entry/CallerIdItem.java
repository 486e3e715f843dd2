/*
 * Builds a caller ID entry from a JSON lookup reply and passes it around as a Parcelable. The JSON
 * constructor calls parse, which reads the reply's "data" object and fills the number, name, logo,
 * description, source, push flag and a marker built from the "marker" object. MarkerData holds a
 * mark's counter, category name, category index and risk level. Its static helpers map a name to
 * an index by its place in ALL_CLASSIFIES and to a RiskLevel tier. parse picks SusMarkerData,
 * which adds a score and popup flag, when the marker carries both. Parcel reads must follow the
 * write order exactly.
 */
package com.calrorix.yellow.entry;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallerIdItem extends BaseItem implements Parcelable{
    private static final String TAG = "CallerIdItem";
    private static final boolean DEBUG = false;

    private static final String KEY_SUSPOPUP = "suspopup";
    private static final String KEY_SCORE = "score";
    private static final String KEY_EXPIRES = "expires";

    /**
     * Lets Android rebuild an entry from a parcel through the private Parcel constructor, which
     * reads fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<CallerIdItem> CREATOR = new Parcelable.Creator<CallerIdItem>() {
        @Override
        public CallerIdItem createFromParcel(Parcel source) {
            return new CallerIdItem(source);
        }

        @Override
        public CallerIdItem[] newArray(int size) {
            return new CallerIdItem[size];
        }
    };
    private String mIconUri;
    private String mSource;
    private MarkerData mMarkerData;
    /**
     * Set only through the full constructor or the parcel; parse never fills it.
     */
    private MarkerData mNetMarkerData;
    private boolean mIsHuPush;
    /**
     * Set only by parse when the marker has both "score" and "suspopup", and then it is the same
     * object as mMarkerData; otherwise it is left as it was, null on a new item.
     */
    private SusMarkerData mSusMarkerData;

    /**
     * Tiers returned by MarkerData.getRiskLevel: LEVEL_0 for PHISHING_CALL, HARASSING_CALL and
     * SUSPICIOUS, LEVEL_1 for PROMOTE_SALES, REAL_ESTATE and INSURANCE_SALES, LEVEL_2 for the six
     * service names, LEVEL_NO for NO_MARK and LEVEL_MANUAL for any other name.
     */
    public static class RiskLevel {
        public static final int LEVEL_MANUAL = Integer.MIN_VALUE; // 人工标记的为最高级
        public static final int LEVEL_2 = 0x2;
        public static final int LEVEL_1 = 0x1;
        public static final int LEVEL_0 = 0;
        public static final int LEVEL_NO = -1; // 无标记为负
    }

    public static class MarkerData implements Parcelable {

        /** “无标记”名称 */
        public static final String NO_MARK = "无标记";
        /** “广告推销”名称 */
        public static final String PROMOTE_SALES = "广告推销";
        /** “保险销售”名称 */
        public static final String INSURANCE_SALES = "保险销售";
        /** “疑似诈骗”名称 */
        public static final String PHISHING_CALL = "疑似诈骗";
        /** “骚扰电话”名称 */
        public static final String HARASSING_CALL = "骚扰电话";
        /** “房产中介”名称 */
        public static final String REAL_ESTATE = "房产中介";
        /** “快递服务”名称 */
        public static final String EXPRESS_SERVICE = "快递服务";
        /** “外卖送餐”名称 */
        public static final String TAKEAWAY_FOOD = "外卖送餐";
        /** “出租司机”名称 */
        public static final String TAXI_DRIVER = "出租司机";
        /** “招聘猎头”名称 */
        public static final String HUNTER = "招聘猎头";
        /** “金融理财”名称 */
        public static final String FINANCIAL_ADVISER = "金融理财";
        /** “装修维修”名称 */
        public static final String DECORATION = "装修维修";
        /** "高频呼叫号码"名称 */
        public static final String SUSPICIOUS = "高频呼叫号码";

        /**
         * The position in this array is each category's index, so NO_MARK is 0, PROMOTE_SALES 1
         * and so on up to SUSPICIOUS at 12; reordering or inserting names shifts every CLASSIFY_
         * constant and every tag type derived from them.
         */
        public static final String[] ALL_CLASSIFIES_ARR = new String[] { NO_MARK,
                PROMOTE_SALES, INSURANCE_SALES, PHISHING_CALL, HARASSING_CALL, REAL_ESTATE,
                EXPRESS_SERVICE, TAKEAWAY_FOOD, TAXI_DRIVER, HUNTER, FINANCIAL_ADVISER,
                DECORATION, SUSPICIOUS };

        /**
         * List view over the array so indexOf can find a name's position.
         */
        private static final List<String> ALL_CLASSIFIES = Arrays.asList(ALL_CLASSIFIES_ARR);

        /**
         * Computed once at class load by searching the list, so each constant equals its name's
         * array position, from 0 here to 12 for CLASSIFY_UNKNOW_BUSSINESS.
         */
        public static final int CLASSIFY_NO_MARK = ALL_CLASSIFIES.indexOf(NO_MARK);
        public static final int CLASSIFY_PROMOTE_SALES = ALL_CLASSIFIES.indexOf(PROMOTE_SALES);
        public static final int CLASSIFY_INSURANCE_SALES = ALL_CLASSIFIES.indexOf(INSURANCE_SALES);
        public static final int CLASSIFY_PHISHING_CALL = ALL_CLASSIFIES.indexOf(PHISHING_CALL);
        public static final int CLASSIFY_HARASSING_CALL = ALL_CLASSIFIES.indexOf(HARASSING_CALL);
        public static final int CLASSIFY_REAL_ESTATE = ALL_CLASSIFIES.indexOf(REAL_ESTATE);
        public static final int CLASSIFY_EXPRESS_SERVICE = ALL_CLASSIFIES.indexOf(EXPRESS_SERVICE);
        public static final int CLASSIFY_TAKEAWAY_FOOD = ALL_CLASSIFIES.indexOf(TAKEAWAY_FOOD);
        public static final int CLASSIFY_TAXI_DRIVER = ALL_CLASSIFIES.indexOf(TAXI_DRIVER);
        public static final int CLASSIFY_HUNTER = ALL_CLASSIFIES.indexOf(HUNTER);
        public static final int CLASSIFY_FINACIAL_ADVISER = ALL_CLASSIFIES
                .indexOf(FINANCIAL_ADVISER);
        public static final int CLASSIFY_DECORATION = ALL_CLASSIFIES.indexOf(DECORATION);
        public static final int CLASSIFY_UNKNOW_BUSSINESS = ALL_CLASSIFIES.indexOf(SUSPICIOUS);

        /**
         * Has the same value, -1, that getMarkerClassify returns for a non-empty name missing from
         * the list.
         */
        public static final int MANUAL_ITYPE = -1;

        /**
         * Returns the name's position in ALL_CLASSIFIES; a null or empty name falls back to
         * CLASSIFY_NO_MARK (0), while any other unknown name stays -1. For example EXPRESS_SERVICE
         * gives 6 and "" gives 0.
         */
        public static int getMarkerClassify(String classify) {
            int ret = ALL_CLASSIFIES.indexOf(classify);
            if (ret == -1) {
                if (TextUtils.isEmpty(classify)) {
                    ret = CLASSIFY_NO_MARK;
                }
            }
            return ret;
        }

        /**
         * Matches the name against fixed groups; anything outside them, including null or an empty
         * string, returns LEVEL_MANUAL, unlike getMarkerClassify, which treats an empty name as
         * NO_MARK.
         */
        public static int getRiskLevel(String classify) {
            if (NO_MARK.equals(classify)) {
                return RiskLevel.LEVEL_NO;
            }
            else if (PHISHING_CALL.equals(classify) || HARASSING_CALL.equals(classify)
                    || SUSPICIOUS.equals(classify)) {
                return RiskLevel.LEVEL_0;
            }
            else if (PROMOTE_SALES.equals(classify) || REAL_ESTATE.equals(classify)
                    || INSURANCE_SALES.equals(classify)) {
                return RiskLevel.LEVEL_1;
            }
            else if (EXPRESS_SERVICE.equals(classify) || TAKEAWAY_FOOD.equals(classify)
                    || HUNTER.equals(classify) || TAXI_DRIVER.equals(classify)
                    || FINANCIAL_ADVISER.equals(classify) || DECORATION.equals(classify)) {
                return RiskLevel.LEVEL_2;
            } else {
                return RiskLevel.LEVEL_MANUAL;
            }
        }
        /**
         * Built by the separate MarkerDataCreator class, which calls the protected Parcel
         * constructor below.
         */
        public static final Creator<MarkerData> CREATOR = new MarkerDataCreator();

        private int mCounter;
        private String mClassify;
        /**
         * Holds a category index as from getMarkerClassify, or an "itype" value taken straight
         * from the reply; mRiskLevel next to it is stored as given and never recomputed from
         * mClassify.
         */
        private int mTagType;
        private int mRiskLevel;
        private boolean mIsNoMark;
        private boolean mIsUploaded;
        private boolean mIsCustomMark;

        /**
         * Derives the tag type from the name, e.g. HUNTER gives 9, and leaves the three flags
         * false.
         */
        public MarkerData(int counter, String classify, int riskLevel) {
            this(counter, classify, getMarkerClassify(classify), riskLevel);
        }

        public MarkerData(int counter, String classify, int tagType, int riskLevel) {
            mCounter = counter;
            mClassify = classify;
            mTagType = tagType;
            mRiskLevel = riskLevel;
        }

        public MarkerData(int counter, String classify, int tagType, int riskLevel,
                boolean isNoMark, boolean isUploaded, boolean isCustomMark) {
            mCounter = counter;
            mClassify = classify;
            mTagType = tagType;
            mRiskLevel = riskLevel;
            mIsNoMark = isNoMark;
            mIsUploaded = isUploaded;
            mIsCustomMark = isCustomMark;
        }

        /**
         * Reads counter, tag type, name, risk level and three flag bytes, the exact order
         * writeToParcel uses; tag type comes before the name here, unlike in the constructor
         * arguments.
         */
        protected MarkerData(Parcel in) {
            mCounter = in.readInt();
            mTagType = in.readInt();
            mClassify = in.readString();
            mRiskLevel = in.readInt();
            mIsNoMark = in.readByte() != 0;
            mIsUploaded = in.readByte() != 0;
            mIsCustomMark = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mCounter);
            dest.writeInt(mTagType);
            dest.writeString(mClassify);
            dest.writeInt(mRiskLevel);
            // Each flag is written as one byte, 1 for true and 0 for false, and read back as true
            // for any non-zero byte.
            dest.writeByte((byte) (mIsNoMark ? 1 : 0));
            dest.writeByte((byte) (mIsUploaded ? 1 : 0));
            dest.writeByte((byte) (mIsCustomMark ? 1 : 0));
        }

        public int getCounter() {
            return mCounter;
        }

        public void setCounter(int counter) {
            mCounter = counter;
        }

        public int getTagType() {
            return mTagType;
        }

        public void setTagType(int tagType) {
            mTagType = tagType;
        }

        public String getClassify() {
            return mClassify;
        }

        public void setClassify(String classify) {
            mClassify = classify;
        }

        public int getRiskLevel() {
            return mRiskLevel;
        }

        public void setRiskLevel(int riskLevel) {
            mRiskLevel = riskLevel;
        }

        public boolean isNoMark() {
            return mIsNoMark;
        }

        public void setNoMark(boolean noMark) {
            mIsNoMark = noMark;
        }

        public boolean isUploaded() {
            return mIsUploaded;
        }

        public void setIsUpLoaded(boolean isUploaded) {
            mIsUploaded = isUploaded;
        }

        public boolean isCustomMark() {
            return mIsCustomMark;
        }

        public void setIsCustomMark(boolean isCustomMark) {
            mIsCustomMark = isCustomMark;
        }
    }

    /**
     * 带分数与悬浮窗提示的标记数据
     */
    public static class SusMarkerData extends CallerIdItem.MarkerData {
        //0：不提示，1：悬浮窗提示
        public boolean isShowPopup;
        //疑似诈骗的分数
        public int score;

        /**
         * Passes all three base flags as false; the score and popup flag are extra public fields
         * that are not part of what MarkerData.writeToParcel writes.
         */
        public SusMarkerData(int counter, String classify, int tagType, int riskLevel,
                             boolean isShowPopup, int score) {
            super(counter, classify, tagType, riskLevel, false, false, false);
            this.isShowPopup = isShowPopup;
            this.score = score;
        }
    }

    public CallerIdItem() {
    }

    public CallerIdItem(String number) {
        super(number);
    }

    /**
     * Runs parse after storing the number, so a "phone" value in the reply replaces the number
     * given here; with an empty or unparseable reply only the number is set.
     */
    public CallerIdItem(String number, String json) {
        super(number);
        parse(number, json);
    }

    /**
     * @param iconUri 图标link
     * @param name 最终用于显示或语音播报的名字
     * @param source 返回的query来源
     */
    public CallerIdItem(String number, String iconUri, String name, String source, MarkerData markerData,
                        MarkerData netMarkerData, boolean hupush) {
        // Stores every argument as given, writing the display name straight into the inherited
        // mName field.
        super(number);
        this.mIconUri = iconUri;
        this.mName = name;
        this.mSource = source;
        this.mMarkerData = markerData;
        this.mNetMarkerData = netMarkerData;
        this.mIsHuPush = hupush;
    }

    /**
     * Reads back only what writeToParcel wrote, in the same order; logo, description, both times,
     * expiry and mSusMarkerData keep their defaults (null, null, 0, 0, -1 and null) on the new
     * object.
     */
    private CallerIdItem(Parcel in) {
        mNumber = in.readString();
        mIconUri = in.readString();
        mName = in.readString();
        mSource = in.readString();
        // Uses MarkerData's class loader so the marker class can be resolved while unparcelling.
        mMarkerData = (MarkerData) in.readParcelable(MarkerData.class.getClassLoader());
        mNetMarkerData = (MarkerData) in.readParcelable(MarkerData.class.getClassLoader());
        mIsHuPush = in.readByte() != 0;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public String getName() {
        return mName;
    }

    public String getSource() {
        return mSource;
    }

    public MarkerData getMarkerData() {
        return mMarkerData;
    }

    public void setMarkerData(MarkerData markerData) {
        this.mMarkerData = markerData;
    }

    public MarkerData getNetMarkerData() {
        return mNetMarkerData;
    }

    public boolean isHuPush() {
        return mIsHuPush;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNumber);
        dest.writeString(mIconUri);
        dest.writeString(mName);
        dest.writeString(mSource);
        // A null marker is written as a null entry and read back as null.
        dest.writeParcelable(mMarkerData, flags);
        dest.writeParcelable(mNetMarkerData, flags);
        dest.writeByte((byte) (mIsHuPush ? 1 : 0));
    }

    /**
     * Does nothing for a null or empty reply. Fields are set in order as keys are found, so a
     * JSONException part way, e.g. a non-numeric "counter", stops parsing and is swallowed,
     * leaving earlier fields set and later ones untouched; a reply without "data" changes nothing.
     */
    protected void parse(String number, String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject all = new JSONObject(result);
                JSONObject jo = all.getJSONObject("data");

                if (jo != null) {
                    // Overwrites the number passed to the constructor.
                    if (jo.has("phone")) {
                        mNumber = jo.getString("phone");
                    }

                    if (jo.has("marker")) {
                        JSONObject markerObj = jo.getJSONObject("marker");
                        // Defaults for missing keys: counter 0, empty name, a tag type derived
                        // from the name, and risk level -1, the value of RiskLevel.LEVEL_NO.
                        int markerCounter = 0;
                        if (markerObj.has("counter")) {
                            markerCounter = markerObj.getInt("counter");
                        }

                        String markerClassify = "";
                        if (markerObj.has("type")) {
                            markerClassify = markerObj.getString("type");
                        }

                        // An explicit "itype" wins over the derived index; without it, type "" or
                        // a missing type gives CLASSIFY_NO_MARK (0), and an unknown type gives -1.
                        int markerItype = MarkerData.getMarkerClassify(markerClassify);
                        if (markerObj.has("itype")) {
                            markerItype = markerObj.getInt("itype");
                        } else if (!TextUtils.isEmpty(markerClassify)) {
                            markerItype = MarkerData.getMarkerClassify(markerClassify);
                        }

                        int markerRiskLevel = -1;
                        if (markerObj.has("level")) {
                            // The level is taken as sent and not checked against getRiskLevel for
                            // the name.
                            markerRiskLevel = markerObj.getInt("level");
                        }
                        // Both "score" and "suspopup" must be present. Then the marker is a
                        // SusMarkerData, kept in both fields.
                        if (markerObj.has("score") && markerObj.has("suspopup")) {
                            int score = markerObj.getInt("score");
                            // Only a value of exactly 1 turns the popup on; 0, 2 or any other
                            // number gives false.
                            boolean suspopup = markerObj.getInt("suspopup") == 1 ? true : false;
                            mMarkerData = mSusMarkerData = new SusMarkerData(markerCounter, markerClassify,
                                    markerItype, markerRiskLevel, suspopup, score);
                        } else {
                            // On this path mSusMarkerData is not touched, so it keeps whatever it
                            // held before.
                            mMarkerData = new MarkerData(markerCounter, markerClassify,
                                    markerItype, markerRiskLevel);
                        }
                    }

                    // Name, logo and description go through the inherited setters; each is set
                    // only when its key is present, so earlier values survive otherwise.
                    if (jo.has("name")) {
                        setName(jo.getString("name"));
                    }

                    if (jo.has("logo")) {
                        setLogo(jo.getString("logo"));
                    }

                    if (jo.has("desc")) {
                        setDesc(jo.getString("desc"));
                    }

                    if (jo.has("source")) {
                        mSource = jo.getString("source");
                    }

                    // Any positive value sets the flag; 0, a negative value or a missing key
                    // leaves it unchanged rather than clearing it.
                    if (jo.has("hu_push") && jo.getInt("hu_push") > 0) {
                        mIsHuPush = true;
                    }

                }
            } catch (JSONException e) {
            }
        }
    }
}
