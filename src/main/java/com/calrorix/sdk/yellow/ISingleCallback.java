/*
 * Receives one BaseItem through onSuccess, or else a bare onFail.
 */
package com.calrorix.sdk.yellow;

import com.calrorix.yellow.entry.BaseItem;

public interface ISingleCallback extends IExceptionCallback {
	void onSuccess(BaseItem item);
	void onFail();
}
