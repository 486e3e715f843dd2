package com.calrorix.android.contacts.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NovoFileUtil {
    /**
     * A copy that was delivered to the files dir is newer than the bundled asset and wins; null
     * when there is neither.
     */
    public static InputStream openLatestInputFile(Context context, String fileName) {
        try {
            File updated = new File(context.getFilesDir(), fileName);
            if (updated.isFile()) {
                return new FileInputStream(updated);
            }
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            return null;
        }
    }
}
