/*
 * Event record for update start and finish. Its key concatenates the version, type "01", a fixed
 * "04", the sub-function, the network type, the delay and exp, all as unpadded text. For example,
 * SUB_FUNC_UPDATE_START on WiFi with delay 0 and empty exp gives "020104110". The Builder copies
 * these extra fields after applyTo.
 */
package com.calrorix.sdk.libdotting;

import android.content.Context;

public class UpdateDotItem extends DotItem {
    public static final int SUB_FUNC_UPDATE_START = 1;
    public static final int SUB_FUNC_UPDATE_FINISH = 2;

    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    public static final int DEFAULT_DELAY = 0;

    /**
     * Appended to the key as an unpadded decimal.
     */
    private int delay = DEFAULT_DELAY;
    // 1 - WiFi，2 - 移动
    private int networkType = NETWORK_WIFI;
    private String fileName = "";
    private String exp = "";

    private UpdateDotItem() {
        super();
        type = "01";
    }

    static UpdateDotItem newInstance() {
        return new UpdateDotItem();
    }

    @Override
    protected String buildKey() {
        return getVersion()
                + type
                + "04"
                + getSubFunction()
                + networkType
                + delay
                + exp;
    }

    /**
     * Because the static type is UpdateDotItem, this resolves to the DotItem overload of onEvent
     * and records the item through DotRecordTask.
     */
    public void upload(Context context) {
        TedDotting.onEvent(context, this);
    }

    @Override
    public boolean isClickAction() {
        // Never a click, so the item is immediate only when the builder set it.
        return false;
    }

    public static class Builder extends DotItem.Builder<UpdateDotItem> {
        private int delay = DEFAULT_DELAY;
        private int networkType = NETWORK_WIFI;
        private String fileName = "";
        private String exp = "";

        @Override
        public UpdateDotItem build() {
            UpdateDotItem dot = UpdateDotItem.newInstance();
            // Shared fields come first; then come the fields only this subclass holds.
            applyTo(dot);
            dot.networkType = networkType;
            dot.delay = delay;
            dot.fileName = fileName;
            dot.exp = exp;
            return dot;
        }

        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder setNetworkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setExp(String exp) {
            this.exp = exp;
            return this;
        }
    }
}
