/*
 * Parses an ini stream into a map of sections, each a map of keys to values, and answers lookups
 * by section and key.
 */
package com.calrorix.android.contacts.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * An ini file: "[section]" lines, then "key=value" lines; ";" and "#" start comments.
 */
public class IniProperties {
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    public void load(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        // Null until the first section header, so key lines before any header are dropped.
        Map<String, String> section = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = new HashMap<>();
                // A repeated section name replaces the earlier map, so the first section's keys
                // are lost.
                sections.put(line.substring(1, line.length() - 1).trim(), section);
            } else if (section != null && line.indexOf('=') > 0) {
                int split = line.indexOf('=');
                section.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
            }
        }
    }

    /** Null when the section or the key is missing. */
    public String getValue(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }
}
