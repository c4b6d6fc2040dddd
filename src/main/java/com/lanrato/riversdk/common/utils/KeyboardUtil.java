package com.lanrato.riversdk.common.utils;

import android.graphics.Rect;
import android.view.View;

public class KeyboardUtil {

    /**
     * True when more than a quarter of the root view's height is covered, which is the soft
     * keyboard.
     */
    public static boolean isKeyboardShow(View rootView) {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getHeight();
        return height - visible.height() > height / 4;
    }
}
