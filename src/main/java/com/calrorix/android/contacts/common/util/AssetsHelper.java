/*
 * Copies a bundled asset out to a directory on disk, reporting success as a boolean.
 */
package com.calrorix.android.contacts.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsHelper {
    /** Copies an asset into destDir under its own name; false when it can't. */
    public static boolean moveAssetsFile(Context context, String assetFileName, String destDir) {
        File dir = new File(destDir);
        // A missing directory is created first; if creation fails, nothing is opened.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream in = context.getAssets().open(assetFileName);
             OutputStream out = new FileOutputStream(new File(dir, assetFileName))) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1. An existing file of the same name is
            // overwritten, and any IO error returns false.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
