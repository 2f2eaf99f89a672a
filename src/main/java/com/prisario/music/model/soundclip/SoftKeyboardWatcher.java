/*
 * Detects the soft keyboard showing or hiding by comparing the root view's height with the height
 * of the window's visible display frame on each global layout pass, and tells listeners only when
 * that state flips. The constructor registers the watcher with the view's tree observer, so
 * callbacks start as soon as it is built. The boolean passed in seeds the starting state, so a
 * keyboard that is already open is not reported a second time.
 */
package com.prisario.music.model.soundclip;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

import util.DebugConfig;
import util.DensityUtil;

public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;
    private boolean keyboardShown;
    private final List<SoftKeyboardListener> listeners = new LinkedList<>();

    public interface SoftKeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }

    public SoftKeyboardWatcher(View view, boolean keyboardShown) {
        this.view = view;
        this.keyboardShown = keyboardShown;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void notifyHidden() {
        for (SoftKeyboardListener listener : listeners) {
            if (null != listener) {
                listener.onKeyboardHidden();
            }
        }
    }

    private void notifyShown(int height) {
        for (SoftKeyboardListener listener : listeners) {
            if (null != listener) {
                listener.onKeyboardShown(height);
            }
        }
    }

    public void addListener(SoftKeyboardListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // The part of the root view hidden below the visible frame. Example: root 2000px and
        // visible frame 1200px gives 800, which is above a makeHeight of 300px, so it counts as
        // shown.
        int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);
        int makeHeight = DensityUtil.dp2px(view.getContext(), 100f);
        if (DebugConfig.DEBUG) {
            DebugConfig.log("ansel", "可能为键盘的高度：" + heightDiff + ", makeHeight : " + makeHeight);
        }
        if (!keyboardShown && heightDiff > makeHeight) { // more than 100dp is probably a keyboard
            keyboardShown = true;
            notifyShown(heightDiff);
        } else if (keyboardShown && heightDiff < makeHeight) {
            keyboardShown = false;
            notifyHidden();
        }
    }
}
