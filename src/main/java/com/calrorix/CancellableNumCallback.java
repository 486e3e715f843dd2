package com.calrorix;

import com.calrorix.sdk.yellow.query.INumCallback;

/**
 * Cancellation is one-way, while main (the callback whose query asks the network) can be set
 * and cleared. Neither flag is volatile or synchronized.
 */
public abstract class CancellableNumCallback implements INumCallback {

    private boolean cancelled = false;
    private boolean main = false;

    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

}
