/*
 * Places a BlockSettingFragment in the activity's content area when the activity is first created.
 */
package com.android.dialer.callblock.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher screen: hosts the block settings.
 */
public class BlockSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment. Replacing it with a
        // new one would drop the restored fragment's state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BlockSettingFragment())
                    .commit();
        }
    }
}
