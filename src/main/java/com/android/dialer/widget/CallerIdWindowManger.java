/*
 * Shows one caller-ID view as a full-width overlay window above other apps and the lock screen,
 * lets the user drag it up and down, and keeps its position in shared preferences between calls.
 * The single lazily created instance needs init with an adapter and context before show, hide or
 * move do anything. show builds the view through the adapter once, removes any attached copy,
 * wires dragging, lifts a locked keyguard and adds the view at the stored position; hide undoes
 * this. The ringing flag reaches the adapter when binding, and detaching the view persists the
 * in-memory coordinates.
 */
package com.android.dialer.widget;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.incallui.Log;
import com.dalriren.util.AnalyzeUtils;

/**
 * 悬浮窗管理类
 */
public class CallerIdWindowManger {
    /**
     * The one shared instance; it holds views and the adapter between a show call and the matching
     * hide.
     */
    @SuppressLint("StaticFieldLeak")
    private static CallerIdWindowManger sInstance;
    /**
     * Volatile so the flag set by init is seen by callers on other threads; it is never reset
     * here.
     */
    private volatile boolean hasInitialized = false;
    /**
     * One params object serves attach and every move; its x and y are the live window position.
     */
    private final WindowManager.LayoutParams params;
    private final Object mLock = new Object();
    /**
     * Raw screen coordinates of the last ACTION_DOWN, the origin that move measures the drag from.
     */
    private float mRawStartX = 0;
    private float mRawStartY = 0;
    private float mRawX;
    private float mRawY;
    /**
     * Set by onRinging and cleared by hide; it is passed to bindView and picks the "incoming" or
     * "calling" analytics label.
     */
    private boolean hasRinging = false;
    /**
     * The view currently added to the window manager, or null when none is.
     */
    private View attachedView;
    /**
     * Created by the adapter on the first show and reused by later shows until hide clears it.
     */
    private View toAttachView;
    private ScreenData mScreen;
    private WindowViewAdapter mAdapter;
    private WindowManager manager;
    /**
     * Held so the keyguard can be re-enabled in hide or before a new lock replaces it in show.
     */
    KeyguardManager.KeyguardLock mKeyLock;

    private CallerIdWindowManger() {
        // Not focusable, so key input stays with the windows underneath; the other flags show the
        // window over the lock screen, wake the screen and keep it on.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                phoneParamCompat(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
    }

    public static CallerIdWindowManger getInstance() {
        // Locking on the class means concurrent first calls still create only one instance.
        synchronized (CallerIdWindowManger.class) {
            if (sInstance == null) {
                sInstance = new CallerIdWindowManger();
            }
        }
        return sInstance;
    }

    /**
     * 初始化悬浮窗
     *
     * @param adapter view适配器
     */
    public void init(WindowViewAdapter adapter, Context context) {
        mAdapter = adapter;
        hasInitialized = true;
        // Reads the saved position; calling init again swaps the adapter and rereads the stored
        // values.
        mScreen = new ScreenData(context);
    }

    /**
     * 填充悬浮窗内容
     */
    @SuppressLint("ClickableViewAccessibility")
    public void show(final Context context, String number) {

        // Before init there is no adapter or position, so showing is a no-op.
        if (!hasInitialized) {
            return;
        }

        // 创建悬浮窗显示的view
        if (toAttachView == null) {
            toAttachView = mAdapter.createView(context);
        }
        // A view that is already attached is removed first, which also saves its position, so the
        // same view is never added twice; it counts as attached again only once it is re-added.
        if (attachedView != null) {
            detachFromWindow(context, attachedView);
            attachedView = null;
        }
        // 拖动移动
        toAttachView.setOnTouchListener((view, event) -> {
            // Consuming ACTION_DOWN is what makes Android deliver the following MOVE and UP events
            // to this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mRawStartX = event.getRawX();
                mRawStartY = event.getRawY();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mRawX = event.getRawX();
                mRawY = event.getRawY();
                move(context, mRawX, mRawY);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The dropped position becomes the base for the next drag; it reaches storage only
                // when the view is detached.
                mScreen.setX(params.x);
                mScreen.setY(params.y);
            }
            return false;

        });
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        //解锁屏幕
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            // The earlier lock is re-enabled first so only one disabled keyguard lock is held at a
            // time.
            if (mKeyLock != null) {
                mKeyLock.reenableKeyguard();
            }
            mKeyLock = keyguardManager.newKeyguardLock("keyguard");
            mKeyLock.disableKeyguard();
        }

        attachToWindow(context, toAttachView, number);

    }

    /**
     * 隐藏悬浮窗
     */
    public void hide(final Context context) {
        // Cleared even before init, so the next call starts as not ringing.
        hasRinging = false;
        if (!hasInitialized) {
            return;
        }

        // The adapter is destroyed even when no view is attached.
        mAdapter.destroy();

        if (attachedView == null) {
            return;
        }
        if (mKeyLock != null) {
            mKeyLock.reenableKeyguard();
        }

        detachFromWindow(context, attachedView);
        attachedView = null;
        // Dropping the view makes the next show ask the adapter for a fresh one.
        toAttachView = null;
    }

    /**
     * 移动
     */
    public void move(final Context context, float rawX, float rawY) {
        if (!hasInitialized) {
            return;
        }

        WindowManager windowManager = getWindowManager(context);
        if (attachedView == null || windowManager == null) {
            return;
        }
        // Only the vertical position follows the finger. Example: stored y 200, touch down at raw
        // y 500, finger at 560 gives y = 560 - 500 + 200 = 260.
        params.y = (int) (rawY - mRawStartY + mScreen.getY());
        windowManager.updateViewLayout(attachedView, params);
    }

    /**
     * Caches the manager from the first context given; contexts passed later are not used for it.
     */
    private WindowManager getWindowManager(Context context) {
        if (manager == null) {
            manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return manager;
    }

    private void attachToWindow(final Context context, View view, String number) {
        WindowManager windowManager = getWindowManager(context);
        if (windowManager == null) {
            return;
        }
        // The window opens at the in-memory position, which starts from the stored preferences.
        params.x = (int) mScreen.getX();
        params.y = (int) mScreen.getY();
        //绑定前回调
        mAdapter.bindView(view, number, hasRinging);
        try {
            // Tracked before addView, so the show event is recorded even when adding fails;
            // failures are logged and tracked but not rethrown, leaving attachedView unchanged.
            AnalyzeUtils.trackUI("floating_window_show", hasRinging ? "incoming" : "calling");
            windowManager.addView(view, params);
            // Only a view the window manager took counts as attached, so hide never removes one
            // that failed to attach.
            attachedView = view;
        } catch (WindowManager.BadTokenException e) {
            Log.d("windowCompat", e.toString());
            AnalyzeUtils.trackUI("window_load_failed", "bad_token");
        } catch (WindowManager.InvalidDisplayException e) {
            Log.d("windowCompat", "second display");
            AnalyzeUtils.trackUI("window_load_failed", "second_display_not_found");
        } catch (Exception e) {
            AnalyzeUtils.trackUI("window_load_failed", "unknown_error");
        }
    }

    private void detachFromWindow(final Context context, View view) {
        WindowManager windowManager = getWindowManager(context);
        if (windowManager == null) {
            return;
        }
        // Position is saved before removal so the next show reopens the window where it was left.
        mScreen.save();
        windowManager.removeView(view);
    }

    @SuppressWarnings("unused")
    public void onRinging(final Context context) {
        hasRinging = true;
    }

    /**
     * 根据系统版本选择悬浮窗类型
     */
    private int phoneParamCompat() {
        // API 26+ requires the application overlay type; API 20 to 23 use a toast window; API 19
        // and below, and 24 to 25, fall to the phone type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
    }


    /**
     * 悬浮窗数据类
     */
    private class ScreenData {
        /**
         * Stay 0 when the preferences hold no stored value.
         */
        private float x = 0;
        private float y = 0;
        private SharedPreferences storage;

        ScreenData(Context context) {
            final String filename = "screen-data";
            // A private preferences file storing the position under the keys "_x" and "_y".
            storage = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            x = storage.getFloat("_x", x);
            y = storage.getFloat("_y", y);
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        /**
         * apply writes asynchronously, so the in-memory values are current before the disk copy
         * is.
         */
        public void save() {
            storage
                    .edit()
                    .putFloat("_x", x)
                    .putFloat("_y", y)
                    .apply();
        }
    }

}
