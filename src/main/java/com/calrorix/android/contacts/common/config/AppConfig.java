/*
 * Reads ini-style configuration. The constructor loads config.ini from the stream
 * NovoFileUtil.openLatestInputFile returns, and get looks a value up by app and filter. When that
 * value is empty, get parses the bundled asset config.ini and returns its value instead, even if
 * that one is empty too.
 */
package com.calrorix.android.contacts.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.calrorix.android.contacts.common.util.IniProperties;
import com.calrorix.android.contacts.common.util.NovoFileUtil;

import java.io.IOException;
import java.io.InputStream;

public class AppConfig {

    private final IniProperties properties;

    private final Context context;

    public AppConfig(Context context) {
        this.properties = new IniProperties();
        this.context = context;
        InputStream inputStream = null;
        // A failure to open or parse is ignored. properties then keep whatever was loaded,
        // possibly nothing, and empty lookups fall back to the asset file.
        try {
            inputStream = NovoFileUtil.openLatestInputFile(this.context, "config.ini");
            properties.load(inputStream);
        } catch (Exception ignored) {

        } finally {
            // The stream is closed in finally so it is released whether or not loading failed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    public String get(String app, String filter) {
        String value = properties.getValue(app, filter);
        if (TextUtils.isEmpty(value)) {
            // The asset file is opened and parsed again on every empty lookup; no parsed copy is
            // kept.
            IniProperties assetConfig = loadAssetConfig();
            if (assetConfig != null) {
                return assetConfig.getValue(app, filter);
            }
        }

        return value;
    }

    /**
     * Returns null when the asset cannot be opened or read, which makes get return the original
     * empty value.
     */
    private IniProperties loadAssetConfig() {
        InputStream inputStream = null;
        IniProperties config = null;
        try {
            inputStream = context.getAssets().open("config.ini");
            if (inputStream != null) {
                config = new IniProperties();
                config.load(inputStream);
            }
        } catch (IOException ignored) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {

                }
            }
        }
        return config;
    }
}
