/*
 * Sets the static DataBus.sIsAllowAccessNet flag to the given value.
 */
package com.calrorix.sdk.yellow;

import com.calrorix.android.contacts.common.DataBus;

public class CtaDataBus {

  public static void setNetworkAccessible(boolean accessible) {
    DataBus.sIsAllowAccessNet = accessible;
  }

}
