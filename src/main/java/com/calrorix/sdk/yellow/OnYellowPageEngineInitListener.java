/*
 * Single-method listener with a no-argument onInitCompleted callback.
 */
package com.calrorix.sdk.yellow;

public interface OnYellowPageEngineInitListener {
	void onInitCompleted();
}
