/*
 * Supplies the view for a promotion ad by inflating the ad_meevii_promote layout whenever the ad
 * library asks for its view.
 */
package com.dalriren.ad.promote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dialer.R;
import com.meevii.library.ads.bean.meevii.BaseMeeviiPromote;

public class MeeviiPromoteCallReceive extends BaseMeeviiPromote {

  @Override
  public View getAdViewGroup(Context context, ViewGroup parent) {
    // Passing false means the inflated view comes back unattached, and parent only supplies its
    // layout parameters.
    return LayoutInflater.from(context)
        .inflate(R.layout.ad_meevii_promote, parent, false);
  }
}
