/*
 * Parses a caller-id JSON payload into an SMS compose menu model that can be passed between
 * processes as a Parcelable. The two-argument constructor hands the payload to parse, which reads
 * "data" for a phone number, a shop id, a commercial flag and a "menus.sms" array. Each array
 * element goes through messageMenuFromJson, which fills the title, command type and extended data,
 * builds per-carrier SpItems through spFromJson, and builds nested submenus by calling itself at
 * level 2. Top-level menus enter the list through addMenu, which keeps only level-1 items. Each
 * Parcelable here writes and reads its fields in one fixed order, so its write and read sides must
 * change together.
 */
package com.calrorix.yellow.entry;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComposeMessageItem extends CallerIdItem {
    private static final String TAG = "ComposeMessageItem";
    private static final boolean DEBUG = Debug.DEBUG;

    /**
     * True when the payload's "isservice" value parses to a non-zero integer, and false on a new
     * object until then.
     */
    private boolean isCommercial;
    // 短信主菜单
    private List<MessageMenu> mMenuList = new ArrayList<MessageMenu>(3); // MessageMenu
    // 商铺ID
    private String mShopId;

    public static final Creator<ComposeMessageItem> CREATOR = new Creator<ComposeMessageItem>() {
        @Override
        public ComposeMessageItem createFromParcel(Parcel in) {
            return new ComposeMessageItem(in);
        }

        @Override
        public ComposeMessageItem[] newArray(int size) {
            return new ComposeMessageItem[size];
        }
    };

    public ComposeMessageItem() {
        super();
    }

    /**
     * Reads fields in the order writeToParcel writes them: menu list, commercial byte, shop id,
     * number. Other inherited state keeps whatever the implicit no-argument super constructor
     * gives it.
     */
    public ComposeMessageItem(Parcel in) {
        mMenuList = in.createTypedArrayList(MessageMenu.CREATOR);
        isCommercial = in.readByte() != 0;
        mShopId = in.readString();
        mNumber = in.readString();
    }

    /**
     * Because parse runs after super, a "phone" value in the payload replaces the number passed
     * in.
     */
    public ComposeMessageItem(String number, String data) {
        super(number, data);

        parse(number, data);
    }

    /**
     * Null items and items of any level other than 1 are dropped without notice, so level-2 menus
     * must be attached with MessageMenu.addSubMenu instead.
     */
    public void addMenu(MessageMenu item) {
        if (null != item && item.getLevel() == MessageMenu.MENU_LEVEL_1)
            mMenuList.add(item);
    }

    public String getShopId() {
        return mShopId;
    }

    public void setShopId(String shopId) {
        mShopId = shopId;
    }

    /**
     * Returns the live list, so callers that add to it directly bypass the level filter in
     * addMenu.
     */
    public List<MessageMenu> getMenuList() {
        return mMenuList;
    }

    /**
     * Malformed JSON, or a "data" key that is missing or not an object, ends parsing before any
     * field is set. Elements of "menus.sms" are built in order. An exception in one element stops
     * the loop but keeps the menus already added, and "isservice" is still read.
     */
    @Override
    protected void parse(String number, String jsonData) {
        JSONObject dataObj;
        try {
            dataObj = new JSONObject(jsonData).getJSONObject("data");
        } catch (JSONException e) {
            return;
        }

        if (dataObj == null)
            return;

        try {
            if (dataObj.has("phone"))
                setNumber(dataObj.getString("phone"));

            if (dataObj.has("shop_id"))
                setShopId(dataObj.getString("shop_id"));

            if (dataObj.has("menus")) {
                // A "menus" value that is not an object throws here, and the outer catch ends
                // parsing, so "isservice" is skipped as well.
                JSONObject menuObj = dataObj.getJSONObject("menus");
                if (menuObj.has("sms")) {
                    try {
                        Object menuOb = menuObj.get("sms");
                        // A "sms" value that is not an array is ignored, which leaves the menu
                        // list empty.
                        if (menuOb instanceof JSONArray) {
                            JSONArray menuArr = (JSONArray) menuOb;
                            for (int i = 0; i < menuArr.length(); i++) {
                                JSONObject jsonObj = menuArr.getJSONObject(i);
                                MessageMenu menu = messageMenuFromJson(jsonObj, MessageMenu.MENU_LEVEL_1);
                                if (menu != null)
                                    addMenu(menu);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Read with or without a menus object. A non-numeric value is ignored and the flag
            // keeps its previous value.
            if (dataObj.has("isservice")) {
                try {
                    String isService = dataObj.getString("isservice");
                    if (!TextUtils.isEmpty(isService))
                        setCommercial(Integer.parseInt(isService));
                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Builds one menu at the given level, filling fields in reading order. The first JSONException
     * stops reading and the menu is still returned, so every later field keeps its default. For
     * example, a non-numeric "browser_type" leaves the extended data, command and submenus unset
     * while the title and command type are kept.
     */
    public static MessageMenu messageMenuFromJson(JSONObject rootObj, int level) {
        MessageMenu mMenu = new MessageMenu();
        mMenu.setLevel(level);

        try {

            if (rootObj.has("name"))
                mMenu.setTitle(rootObj.getString("name"));

            // Holds the "extendData" object turned back into text, or null when the key is absent.
            // genExtendData then adds the browser type to it.
            String sParseExtendData = null;
            if (rootObj.has("extendData"))
                sParseExtendData = rootObj.getJSONObject("extendData").toString();

            // Matching ignores case, so "SMS" gives 2. When "type" is missing, the command type
            // stays at the int default 0, the same value an unknown type gets.
            if (rootObj.has("type")) {
                String type = rootObj.getString("type");
                // -1 for an empty type, 0 for an unknown one
                int cmd = -1;
                if (!TextUtils.isEmpty(type)) {
                    if (type.equalsIgnoreCase("email"))
                        cmd = 9;
                    else if (type.equalsIgnoreCase("app"))
                        cmd = 6;
                    else if (type.equalsIgnoreCase("sms"))
                        cmd = 2;
                    else if (type.equalsIgnoreCase("phone"))
                        cmd = 8;
                    else if (type.equalsIgnoreCase("url"))
                        cmd = 3;
                    else if (type.equalsIgnoreCase("repayment"))
                        cmd = 5;
                    else if (type.equalsIgnoreCase("menu"))
                        cmd = 1;
                    else if (type.equalsIgnoreCase("detail"))
                        cmd = 14;
                    else if (type.equalsIgnoreCase("video"))
                        cmd = 23;
                    else if (type.equalsIgnoreCase("voice"))
                        cmd = 24;
                    else
                        cmd = 0;
                }
                mMenu.setCmdType(cmd);
            }

            // When "browser_type" is absent this -1 is still written into the extended data.
            int browserType = -1;
            if (rootObj.has("browser_type"))
                browserType = rootObj.getInt("browser_type");
            String sGenExtendData = genExtendData(sParseExtendData, browserType);
            mMenu.setExtendData(sGenExtendData);

            // A string "data" is the command itself. Any other value is treated as an object whose
            // "sms" array lists per-carrier send details.
            if (rootObj.has("data")) {
                Object dataObj = rootObj.get("data");
                if (dataObj instanceof String) {
                    mMenu.setCommand((String) dataObj);
                } else {
                    JSONObject dataJson = (JSONObject) dataObj;
                    if (dataJson.has("sms")) {
                        try {
                            Object smsObj = dataJson.get("sms");
                            if (smsObj instanceof JSONArray) {
                                JSONArray arrSms = (JSONArray) smsObj;
                                for (int i = 0; i < arrSms.length(); i++) {
                                    SpItem spItem = spFromJson(arrSms.getJSONObject(i));
                                    if (spItem != null)
                                        mMenu.addSpItem(spItem);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // Submenus are parsed by recursion at level 2, and deeper nesting also gets level 2
            // because that constant is passed at every depth. A failing submenu stops the ones
            // after it but keeps those already added.
            if (rootObj.has("submenu")) {
                try {
                    Object subMenuObj = rootObj.get("submenu");
                    if (subMenuObj instanceof JSONArray) {
                        JSONArray arrSubMenu = (JSONArray) subMenuObj;
                        for (int i = 0; i < arrSubMenu.length(); i++) {
                            MessageMenu subMenu = messageMenuFromJson(arrSubMenu.getJSONObject(i),
                                    MessageMenu.MENU_LEVEL_2);
                            if (subMenu != null)
                                mMenu.addSubMenu(subMenu);
                        }
                    }

                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
        }
        return mMenu;
    }

    /**
     * Merges the browser type into JSON object text and overwrites any existing "browser_type".
     * Example: text holding a:1 with type 2 gives an object holding a:1 and browser_type:2. Null,
     * empty or unparsable text with -1 gives an object holding only browser_type:-1.
     */
    public static String genExtendData(String sExtendData, int nBrowserType) {
        JSONObject sExtendObj = null;
        if (!TextUtils.isEmpty(sExtendData)) {
            try {
                sExtendObj = new JSONObject(sExtendData);
            } catch (JSONException e) {
            }
        }
        if (sExtendObj == null)
            sExtendObj = new JSONObject();
        try {
            sExtendObj.put("browser_type", nBrowserType);
        } catch (JSONException e) {
        }
        return sExtendObj.toString();
    }

    /**
     * Maps "sp" to a carrier type: "cm" and "cu", in any case, give CM and CU, any other value
     * gives CE, and a missing key leaves the type null. "a" sets the recipient and "b" the default
     * content. Returns null on any JSONException.
     */
    public static SpItem spFromJson(JSONObject spObj) {
        try {
            SpItem spItem = new SpItem();
            if (spObj.has("sp")) {
                String sp = spObj.getString("sp");
                if (sp.equalsIgnoreCase("cm"))
                    spItem.setSpType(SpItem.SpType.CM);
                else if (sp.equalsIgnoreCase("cu"))
                    spItem.setSpType(SpItem.SpType.CU);
                else
                    spItem.setSpType(SpItem.SpType.CE);
            }
            if (spObj.has("a"))
                spItem.setSendTo(spObj.getString("a"));
            if (spObj.has("b"))
                spItem.setSmsContent(spObj.getString("b"));

            Iterator<String> iterator = spObj.keys();
            // The location map starts with "全国" mapped to the default content. The loop then
            // copies every key of the object, including "sp", "a" and "b", so a "全国" key in the
            // JSON replaces that default.
            Bundle spCodeBundle = new Bundle();
            spCodeBundle.putString("全国", spItem.getSmsContent());
            while (iterator.hasNext()) {
                String locationCode = iterator.next();
                String smsCode = spObj.getString(locationCode);
                spCodeBundle.putString(locationCode, smsCode);
            }
            spItem.setSmsLoc(spCodeBundle);
            return spItem;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor. Of the inherited state, only the number
     * is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mMenuList);
        dest.writeByte((byte) (isCommercial ? 1 : 0));
        dest.writeString(mShopId);
        dest.writeString(mNumber);
    }

    /**
     * Any non-zero value counts as commercial: 1, 2 and -1 all give true, and only 0 gives false.
     */
    public void setCommercial(int isCommercial) {
        this.isCommercial = isCommercial != 0;
    }

    public boolean isCommercial() {
        return isCommercial;
    }

    /**
     * Builds an SpItem from type, recipient and content only. The built item keeps its own empty
     * location map, so getSpCodeByLocation returns the content for every non-empty location.
     */
    public static class SpBuilder {
        SpItem.SpType mSpType;
        String mSendTo;
        String mSmsContent;

        public SpBuilder setSpType(SpItem.SpType spType) {
            mSpType = spType;
            return this;
        }

        public SpBuilder setSendTo(String sendTo) {
            mSendTo = sendTo;
            return this;
        }

        public SpBuilder setSmsContent(String smsContent) {
            mSmsContent = smsContent;
            return this;
        }

        public SpItem build() {
            return new SpItem(this);
        }
    }

    /**
     * Holds one carrier's send details: a recipient, a default content and per-location content
     * overrides.
     */
    public static class SpItem implements Parcelable {
        private SpType mSpType;

        public enum SpType {
            NONE, CM, CU, CE
        }

        private String mSendTo;

        private String mSmsContent;

        /**
         * Maps a location key to its content. setSmsLoc replaces the whole map, and an item read
         * from a parcel gets whatever Bundle the parcel holds.
         */
        private Bundle mSpCodeMap = new Bundle();

        public static final Creator<SpItem> CREATOR = new Creator<SpItem>() {
            @Override
            public SpItem createFromParcel(Parcel in) {
                return new SpItem(in);
            }

            @Override
            public SpItem[] newArray(int size) {
                return new SpItem[size];
            }
        };

        public SpItem() {
        }

        /**
         * The read order matches writeToParcel. The type is stored as an ordinal, so reordering
         * SpType changes how existing parcels decode, and an ordinal outside the enum throws.
         */
        private SpItem(Parcel in) {
            mSendTo = in.readString();
            mSmsContent = in.readString();
            mSpCodeMap = in.readBundle();
            mSpType = SpType.values()[in.readInt()];
        }

        SpItem(SpBuilder builder) {
            mSpType = builder.mSpType;
            mSendTo = builder.mSendTo;
            mSmsContent = builder.mSmsContent;
        }

        public SpType getSpType() {
            return mSpType;
        }

        public void setSpType(SpType spType) {
            mSpType = spType;
        }

        public String getSendTo() {
            return mSendTo;
        }

        public void setSendTo(String sendTo) {
            mSendTo = sendTo;
        }

        public String getSmsContent() {
            return mSmsContent;
        }

        public void setSmsContent(String smsContent) {
            mSmsContent = smsContent;
        }

        public void setSmsLoc(Bundle bundle) {
            mSpCodeMap = bundle;
        }

        /**
         * A null or empty location gives null. Otherwise an entry in the location map wins over
         * the default content. With map {"10":"X"} and content "Y", location "10" gives X and
         * location "20" gives Y.
         */
        public String getSpCodeByLocation(String location) {
            if (TextUtils.isEmpty(location))
                return null;

            String smsContent = mSmsContent;
            if (mSpCodeMap.containsKey(location))
                smsContent = mSpCodeMap.getString(location);

            return smsContent;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mSendTo);
            dest.writeString(mSmsContent);
            dest.writeBundle(mSpCodeMap);
            // An item without a carrier type is parcelled as NONE.
            dest.writeInt((mSpType == null ? SpType.NONE : mSpType).ordinal());
        }
    }

    /**
     * A menu entry at level 1 or 2 with an optional command, carrier items and submenus. Submenus
     * are parcelled recursively through this class's own CREATOR.
     */
    public static class MessageMenu implements Parcelable {
        public static final int MENU_LEVEL_1 = 1;
        public static final int MENU_LEVEL_2 = 2;
        private int mLevel; // 菜单级别
        private String mTitle; // 标题
        private int mCmdType; // 命令类型
        private String mCommand; // 命令内容
        private String mAlert; // 提示信息
        private List<SpItem> mSpList = new ArrayList<SpItem>(); // SP list
        private List<MessageMenu> mSubMenuList = new ArrayList<MessageMenu>();
        private String mExtendData; // 扩展数据

        public static final Creator<MessageMenu> CREATOR = new Creator<MessageMenu>() {
            @Override
            public MessageMenu createFromParcel(Parcel in) {
                return new MessageMenu(in);
            }

            @Override
            public MessageMenu[] newArray(int size) {
                return new MessageMenu[size];
            }
        };

        public MessageMenu() {
        }

        /**
         * The extended data is built as in genExtendData: the browser type is merged into the
         * given JSON text, or into an empty object when that text is empty or unparsable.
         */
        public MessageMenu(int level, String title, int cmdType, String command, String sExtendData,
                int nBrowserType) {
            mLevel = level;
            mTitle = title;
            mCmdType = cmdType;
            mCommand = command;
            if (mLevel == MENU_LEVEL_1 && mSubMenuList == null)
                mSubMenuList = new ArrayList<MessageMenu>();

            if (mLevel == MENU_LEVEL_2 && mSpList == null)
                mSpList = new ArrayList<SpItem>();
            JSONObject sExtendObj = null;
            if (!TextUtils.isEmpty(sExtendData)) {
                try {
                    sExtendObj = new JSONObject(sExtendData);
                } catch (JSONException e) {
                }
            }
            if (sExtendObj == null)
                sExtendObj = new JSONObject();
            try {
                sExtendObj.put("browser_type", nBrowserType);
            } catch (JSONException e) {
            }
            mExtendData = sExtendObj.toString();
        }

        /**
         * The read order must match writeToParcel field for field.
         */
        protected MessageMenu(Parcel in) {
            mLevel = in.readInt();
            mTitle = in.readString();
            mCmdType = in.readInt();
            mCommand = in.readString();
            mAlert = in.readString();
            mSpList = in.createTypedArrayList(SpItem.CREATOR);
            mSubMenuList = in.createTypedArrayList(CREATOR);
            mExtendData = in.readString();
        }

        public int getLevel() {
            return mLevel;
        }

        public void setLevel(int level) {
            mLevel = level;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public int getCmdType() {
            return mCmdType;
        }

        public void setCmdType(int cmdType) {
            mCmdType = cmdType;
        }

        public String getCommand() {
            return mCommand;
        }

        public void setCommand(String command) {
            mCommand = command;
        }

        public String getExtendData() {
            return mExtendData;
        }

        public void setExtendData(String extendData) {
            mExtendData = extendData;
        }

        public List<SpItem> getSpList() {
            return mSpList;
        }

        /**
         * A list read from a parcel is null when a null list was written, so it is created on
         * first add.
         */
        public void addSpItem(SpItem item) {
            if (null == mSpList)
                mSpList = new ArrayList<SpItem>();
            mSpList.add(item);
        }

        /**
         * Returns false for both a null list and an empty list.
         */
        public boolean hasSubMenu() {
            return mSubMenuList != null && mSubMenuList.size() > 0;
        }

        public List<MessageMenu> getSubMenuList() {
            return mSubMenuList;
        }

        public void addSubMenu(MessageMenu item) {
            if (null == mSubMenuList)
                mSubMenuList = new ArrayList<MessageMenu>();
            mSubMenuList.add(item);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here defines the parcel layout, and each submenu writes itself through
         * this same method.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mLevel);
            dest.writeString(mTitle);
            dest.writeInt(mCmdType);
            dest.writeString(mCommand);
            dest.writeString(mAlert);
            dest.writeTypedList(mSpList);
            dest.writeTypedList(mSubMenuList);
            dest.writeString(mExtendData);
        }
    }

}
