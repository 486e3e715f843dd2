/*
 * Holds four lookup results, each passed in as Object and cast to its type in the constructor,
 * with a getter for each.
 */
package com.android.dialer.callreceive;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;

public class QueryInfo {

    private ContactInfo contactInfo;
    private boolean isBlack;
    private NumAllInfoItem numAllInfoItem;
    private Long phoneDetailId;

    /**
     * A value of the wrong type throws ClassCastException; a null isBlack throws
     * NullPointerException on unboxing, while other nulls are kept.
     */
    public QueryInfo(Object contactInfo, Object isBlack, Object numAllInfoItem,Object phoneDetailId) {
        this.contactInfo = (ContactInfo) contactInfo;
        this.isBlack = (boolean) isBlack;
        this.numAllInfoItem = (NumAllInfoItem) numAllInfoItem;
        this.phoneDetailId = (Long) phoneDetailId;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public NumAllInfoItem getNumAllInfoItem() {
        return numAllInfoItem;
    }

    public Long getPhoneDetailId() {
        return phoneDetailId;
    }

}
