/*
 * One method that receives the throwable which ended a lookup.
 */
package com.calrorix.sdk.yellow;

/**
 * A lookup that ended with an error.
 */
public interface IExceptionCallback {
    void onException(Throwable throwable);
}
