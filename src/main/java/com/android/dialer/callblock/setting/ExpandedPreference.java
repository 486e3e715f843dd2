/*
 * A preference row whose panel is shown or hidden by clicking the row. All constructors set the
 * same layout, which must contain expanded_layout. The state is kept in isExpanded, so
 * onCreateView applies it whenever the row's view is built, and onClick flips it and updates the
 * panel once a view exists.
 */
package com.android.dialer.callblock.setting;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.dialer.R;

public class ExpandedPreference extends Preference {
    private boolean isExpanded = false;
    private View expandedPanel;
    private ImageView ivWidget;

    public ExpandedPreference(Context context) {
        super(context);
        init();
    }

    public ExpandedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ExpandedPreference(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.custom_preference_base);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        expandedPanel = view.findViewById(R.id.expanded_layout);
        // A row rebuilt after the list changes shows the stored state.
        expandedPanel.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    protected void onClick() {
        isExpanded = !isExpanded;
        // Before the first onCreateView there is no panel; the flipped state is applied when the
        // view is built.
        if (expandedPanel != null) {
            expandedPanel.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        }
    }

}
