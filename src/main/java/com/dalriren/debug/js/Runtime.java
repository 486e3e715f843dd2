/*
 * Forwards caller-ID window commands to the CallerIdWindowManger singleton: incoming calls signal
 * ringing and then show, outgoing calls only show.
 */
package com.dalriren.debug.js;

import android.content.Context;

import com.android.dialer.widget.CallerIdWindowManger;

public class Runtime {
    public Runtime(){

    }

    public void in(Context context, String phoneNumber){
        // Runs before show, so the manager sees the ringing state first.
        CallerIdWindowManger.getInstance().onRinging(context);
        CallerIdWindowManger.getInstance().show(context, phoneNumber);
    }

    public void out(Context context, String phoneNumber){
        CallerIdWindowManger.getInstance().show(context, phoneNumber);
    }


    public void hide(Context context){
        CallerIdWindowManger.getInstance().hide(context);
    }
}
