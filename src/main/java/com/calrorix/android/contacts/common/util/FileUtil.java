package com.calrorix.android.contacts.common.util;

import java.io.File;
import java.util.ArrayList;

public class FileUtil {
    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Names of the files in dir ending with "." + extension; null when dir can't be listed. */
    public static ArrayList<String> getFilesNameByExtensionName(String dir, String extension) {
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith("." + extension)) {
                result.add(name);
            }
        }
        return result;
    }
}
