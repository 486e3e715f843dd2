/*
 * Holds the parameters of one lookup. Builder sets only the number, network access, data type and
 * SMS body; every other field keeps its default (a timeout of 5000 ms, slot -1, zeros and false).
 * sign, isIndian, the match fields and the server timestamp change later through setters. equals
 * and hashCode use only number, accessNetwork, dataType, fromInCallUI and msgBody, so requests
 * that differ in timeout, sign or location count as the same key.
 */
package com.calrorix.yellow.entry;

import java.util.List;

/**
 * One lookup request: the number and what is asked about it. Two requests that ask the same
 * thing are equal, so the caches can key on them.
 */
public class RequestData {
    private String number;
    private boolean accessNetwork;
    private int dataType;
    private String msgBody;
    private boolean fromInCallUI;
    private boolean immediate;
    /**
     * Milliseconds; getNumInfo waits at most this long for an answer.
     */
    private long timeout = 5000L;
    private float lat;
    private float lng;
    /**
     * -1 until a slot is known.
     */
    private int slotIndex = -1;
    private int operationType;
    private int duration;
    private int contactType;
    private long recordTime;
    private long ringTime;
    private String shopId;
    private String primaryPhone;

    /**
     * The fields from here down can change after build, but none of them is used by equals or
     * hashCode, so changing them leaves a cache key as it was.
     */
    private String sign;
    private boolean isIndian;
    private boolean bodyMatchNameItem;
    private List<String> matchedKeyList;
    private int srvTimestamp;

    public String getNumber() {
        return number;
    }

    public boolean isAccessNetwork() {
        return accessNetwork;
    }

    public int getDataType() {
        return dataType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public boolean isFromInCallUI() {
        return fromInCallUI;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public long getTimeout() {
        return timeout;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public int getOperationType() {
        return operationType;
    }

    public int getDuration() {
        return duration;
    }

    public int getContactType() {
        return contactType;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public long getRingTime() {
        return ringTime;
    }

    public String getShopId() {
        return shopId;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isIndianRequest() {
        return isIndian;
    }

    public void setIsIndian(boolean isIndian) {
        this.isIndian = isIndian;
    }

    public boolean isBodyMatchNameItem() {
        return bodyMatchNameItem;
    }

    public void setBodyMatchNameItem(boolean bodyMatchNameItem) {
        this.bodyMatchNameItem = bodyMatchNameItem;
    }

    public List<String> getMatchedKeyList() {
        return matchedKeyList;
    }

    public void setMatchedKeyList(List<String> matchedKeyList) {
        this.matchedKeyList = matchedKeyList;
    }

    public int getSrvTimestamp() {
        return srvTimestamp;
    }

    public void setSrvTimestamp(int srvTimestamp) {
        this.srvTimestamp = srvTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RequestData)) {
            return false;
        }
        RequestData other = (RequestData) o;
        // Objects.equals treats two null numbers or bodies as equal. Example: two requests for the
        // same number with network on and timeouts of 5000 and 1000 are equal.
        return accessNetwork == other.accessNetwork && dataType == other.dataType
                && fromInCallUI == other.fromInCallUI
                && java.util.Objects.equals(number, other.number)
                && java.util.Objects.equals(msgBody, other.msgBody);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal requests always share a hash.
        return java.util.Objects.hash(number, accessNetwork, dataType, fromInCallUI, msgBody);
    }

    public static class Builder {
        /**
         * One instance per builder, created with the builder itself.
         */
        private final RequestData data = new RequestData();

        public Builder setNumber(String number) {
            data.number = number;
            return this;
        }

        public Builder setAccessNetwork(boolean accessNetwork) {
            data.accessNetwork = accessNetwork;
            return this;
        }

        public Builder setDataType(int dataType) {
            data.dataType = dataType;
            return this;
        }

        /** The text of the SMS the number sent, for an SMS lookup. */
        public Builder setMsgBody(String msgBody) {
            data.msgBody = msgBody;
            return this;
        }

        public RequestData build() {
            // Returns the same object every time; a setter called after build also changes every
            // request already built, including the hash of one used as a key.
            return data;
        }
    }
}
