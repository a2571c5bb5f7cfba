/*
 * Single-method callback through which a MotionEvent is passed to an implementer.
 */
package com.cyvanor.cloudservices.ui.config;

import android.view.MotionEvent;

public interface OnActivityTouchListener {
    public void getTouchCoordinates(MotionEvent ev);
}
