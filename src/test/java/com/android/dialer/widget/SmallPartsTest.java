/*
 * Checks small widgets and helpers one at a time on the Robolectric application: the empty-content
 * view's visibility and action callback, a caller ID setting's round trip, and the screen names
 * used for logging. ProcessState.reset after each test clears any app singletons they created.
 */
package com.android.dialer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.dialer.ProcessState;
import com.android.dialer.R;
import com.android.dialer.logging.ScreenEvent;
import com.android.dialer.settings.CallerIdConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    @Test
    public void emptyViewShowsOnlyWhatIsSetAndReportsItsAction() {
        EmptyContentView empty = new EmptyContentView(app);
        // With image, description and action label all set to the no-value markers, the view
        // reports nothing to show; one action label is enough to show it, and clearing the label
        // hides it again.
        empty.setImage(EmptyContentView.NO_IMAGE);
        empty.setDescription(EmptyContentView.NO_LABEL);
        empty.setActionLabel(EmptyContentView.NO_LABEL);
        assertFalse(empty.isShowingContent());
        empty.setActionLabel(R.string.action_settings);
        assertTrue(empty.isShowingContent());
        AtomicBoolean clicked = new AtomicBoolean();
        empty.setActionClickedListener(() -> clicked.set(true));
        // The click goes to the action view found by its id, the way a tap reaches it, and the
        // listener set above must fire.
        empty.findViewById(R.id.emptyListViewAction).performClick();
        assertTrue(clicked.get());
        empty.setActionLabel(EmptyContentView.NO_LABEL);
        assertFalse(empty.isShowingContent());
    }

    @Test
    public void callerIdSwitchesAndScreenNames() {
        CallerIdConfigManager config = new CallerIdConfigManager();
        // Each value is read back right after it is set, so both false and true are shown to be
        // stored.
        config.setMissingCallShowEnable(app, false);
        assertFalse(config.isMissingCallShowEnable(app));
        config.setMissingCallShowEnable(app, true);
        assertTrue(config.isMissingCallShowEnable(app));

        // A screen name and a tag are joined with "#"; an empty tag gives the bare name, as with
        // the call log below.
        assertEquals("Dialpad#portrait",
                ScreenEvent.getScreenNameWithTag(ScreenEvent.getScreenName(ScreenEvent.DIALPAD), "portrait"));
        assertEquals("CallLog", ScreenEvent.getScreenNameWithTag(ScreenEvent.getScreenName(ScreenEvent.CALL_LOG), ""));
    }
}
