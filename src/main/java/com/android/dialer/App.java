package com.android.dialer;

import android.app.Application;
import android.content.Context;

import com.dalriren.data.DataSource;

public class App extends Application {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        DataSource.getInstance().init(this);
    }
}
