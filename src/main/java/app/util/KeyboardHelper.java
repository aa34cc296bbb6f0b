/*
 * Detects the soft keyboard opening and closing for an activity. create() sets the activity, and
 * attachTo() registers a global layout listener on the root view. That KeyboardVisibilityListener
 * reads and updates this object's keyboardVisible flag and calls the KeyboardListener on each
 * change.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyboardHelper {
    public Activity activity;

    public KeyboardListener listener;
    public boolean keyboardVisible;
    public View rootView;

    public KeyboardHelper() {
        listener = null;
        keyboardVisible = false;
    }

    public static KeyboardHelper create(Activity activity) {
        KeyboardHelper helper = new KeyboardHelper();
        helper.activity = activity;
        return helper;
    }

    public void attachTo(View rootView, KeyboardListener listener) {
        this.rootView = rootView;
        this.listener = listener;

        // Nothing is attached unless the activity, view and listener are all non-null, so a helper
        // built with the bare constructor never reports. The layout listener is never removed.
        if (activity != null) {
            if (rootView != null && listener != null) {
                rootView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardClosed(Rect rect);

        /**
         * Receives the keyboard's area and then the visible window frame.
         */
        void onKeyboardOpened(Rect rect1, Rect rect2);
    }
}
