/*
 * Abstract holder for the fields shared by lookup entries. These are a phone number, display name,
 * logo, description, a server timestamp, a local receive time and an expiry, each reached through
 * a plain getter and setter.
 */
package com.calrorix.yellow.entry;

public abstract class BaseItem {

    public static final int DEFAULT_DIC_DATE = 0x0;
    public static final int DEFAULT_MODIFY_TIME = -1;
    //表示不存在的过期时间
    public static final long NONEXISTENT_EXPIRES = -1;

    protected String mNumber;
    protected String mName;
    protected String mLogo;
    protected String mDesc;
    /**
     * Both times are ints that start at 0, so an entry never given a time reports 0 rather than a
     * sentinel.
     */
    protected int mSrvTimestamp = 0;
    protected int mLocalReceivedTime = 0;
    /**
     * Starts at NONEXISTENT_EXPIRES (-1), so getExpires returns -1 until setExpires stores another
     * value.
     */
    protected long mExpires = NONEXISTENT_EXPIRES;

    public BaseItem() {
    }

    public BaseItem(String number) {
        mNumber = number;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        this.mLogo = logo;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public long getExpires() {
        return mExpires;
    }

    public void setExpires(long expires) {
        this.mExpires = expires;
    }

    public int getLocalReceivedTime() {
        return mLocalReceivedTime;
    }

    public void setLocalReceivedTime(int localreceivedtime) {
        mLocalReceivedTime = localreceivedtime;
    }

    public int getSrvTimestamp() {
        return mSrvTimestamp;
    }

    public void setSrvTimestamp(int srvTimestamp) {
        this.mSrvTimestamp = srvTimestamp;
    }
}
