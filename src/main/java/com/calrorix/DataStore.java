/*
 * Abstract key-value source: a subclass is opened with init for a file, answers queryData by key
 * and frees its resources in release.
 */
package com.calrorix;

import android.content.Context;

import java.io.IOException;

public abstract class DataStore {

    protected boolean opened = false;

    public abstract void init(Context context, String fileName) throws IOException;

    /**
     * 根据指定的KEY取得数据
     *
     * @param key   标识Key
     * @return      相应数据
     */
    public abstract String queryData(String key) throws IOException;

    public abstract void release() throws IOException;

}
