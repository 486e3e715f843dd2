/*
 * Thin static wrappers over Analyze that map a variable argument list onto its one-, two- or
 * three-argument overloads for UI and service events, plus a screen-view pass-through.
 */
package com.dalriren.util;

import com.meevii.common.analyze.Analyze;

public class AnalyzeUtils {

    public static void trackUI(String ...params){
        if(params == null || params.length == 0){
            return;
        }

        // Null or empty input is ignored, and arguments beyond the third are dropped, e.g. four
        // params send only the first three.
        if(params.length == 1){
            Analyze.trackUI(params[0]);
        } else if(params.length == 2){
            Analyze.trackUI(params[0], params[1]);
        } else {
            Analyze.trackUI(params[0], params[1], params[2]);
        }


    }

    /**
     * Uses the same count-based dispatch as trackUI, but targets the service-event overloads.
     */
    public static void trackService(String ...params){
        if(params == null || params.length == 0){
            return;
        }

        if(params.length == 1){
            Analyze.trackService(params[0]);
        } else if(params.length == 2){
            Analyze.trackService(params[0], params[1]);
        } else {
            Analyze.trackService(params[0], params[1], params[2]);
        }
    }

    public static void screenView(String screenName){
        Analyze.screenView(screenName);
    }
}
