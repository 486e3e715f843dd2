/*
 * Wraps an okhttp Response so callers can read status and body without their own null checks:
 * every accessor tolerates a null response or a null body and returns false, -1 or null instead of
 * throwing.
 */
package com.calrorix.android.contacts.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseContent {

    private Response mRealResponse;

    /**
     * Code reported by code() when no response was wrapped, kept apart from any real HTTP status.
     */
    public static final int CODE_RESPONSE_NULL = -1;

    public ResponseContent(Response response) {
        mRealResponse = response;
    }

    public boolean isSuccessful(){
        if(mRealResponse == null){
            return false;
        }
        return mRealResponse.isSuccessful();
    }

    public int code() {
        if(mRealResponse == null){
            return CODE_RESPONSE_NULL;
        }
        return mRealResponse.code();
    }

    public InputStream byteStream() {
        if(mRealResponse == null){
            return null;
        }
        ResponseBody body = mRealResponse.body();
        if(body == null){
            return null;
        }
        return body.byteStream();
    }

    /**
     * bytes() and string() read the whole body, and an okhttp body can be consumed only once, so
     * use just one of the four body readers per response.
     */
    public byte[] bytes() throws IOException {
        if(mRealResponse == null){
            return null;
        }
        ResponseBody body = mRealResponse.body();
        if(body == null){
            return null;
        }
        return body.bytes();
    }

    public Reader charStream(){
        if(mRealResponse == null){
            return null;
        }
        ResponseBody body = mRealResponse.body();
        if(body == null){
            return null;
        }
        return body.charStream();
    }

    public String string() throws IOException{
        if(mRealResponse == null){
            return null;
        }
        ResponseBody body = mRealResponse.body();
        if(body == null){
            return null;
        }
        return body.string();
    }

}
