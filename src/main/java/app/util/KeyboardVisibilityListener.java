/*
 * Layout listener that estimates the keyboard height as the root view height minus the visible
 * window frame, and reports open and close transitions to the helper's listener.
 */
package app.util;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final KeyboardHelper helper;


    public KeyboardVisibilityListener(KeyboardHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();

        this.helper.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int screenHeight = this.helper.rootView.getRootView().getHeight();

        // For a 2000 px root with a 1200 px visible frame, the keypad is 800 px, which counts as
        // open if that exceeds AppUtils.dpToPx(150).
        int keypadHeight = screenHeight - rect.height();

        // Checking the flag makes each callback fire once per transition, not on every layout
        // pass.
        if (keypadHeight > AppUtils.dpToPx(150) && !this.helper.keyboardVisible) {
            // Covers the area from the bottom of the visible frame to the screen bottom, where the
            // keyboard sits.
            Rect rect2 = new Rect(rect.left, rect.bottom, rect.right, screenHeight);
            this.helper.listener.onKeyboardOpened(rect2, rect);
            this.helper.keyboardVisible = true;
        } else if (keypadHeight <= AppUtils.dpToPx(150) && this.helper.keyboardVisible) {
            Rect rect2 = new Rect();
            this.helper.rootView.getGlobalVisibleRect(rect2);
            this.helper.listener.onKeyboardClosed(rect2);
            this.helper.keyboardVisible = false;
        }
    }
}
