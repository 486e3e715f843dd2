/*
 * Stand-in for the maker's utility library, which no registry serves: view look-up.
 */
package com.meevii.library.base;

import android.view.View;

public class V {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
