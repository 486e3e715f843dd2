package com.calrorix;

import com.calrorix.sdk.yellow.query.INumCallback;

/**
 * Cancellation is one-way, while finished can be set and cleared. Neither flag is volatile or
 * synchronized.
 */
public abstract class CancellableNumCallback implements INumCallback {

    private boolean cancelled = false;
    private boolean finished = false;

    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

}
