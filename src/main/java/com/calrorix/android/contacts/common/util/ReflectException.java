/*
 * Unchecked exception for Reflect failures, built from either a cause or a message.
 */
package com.calrorix.android.contacts.common.util;

public class ReflectException extends RuntimeException {
    public ReflectException(Throwable cause) {
        super(cause);
    }

    public ReflectException(String message) {
        super(message);
    }
}
