/*
 * Tracks the angle of the line between pointers 0 and 1, and reports every move after the second
 * finger lands.
 */
package com.draveto.picturegrid.artframe.collageview;

import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers: getAngle() is how far it has turned since the
 * second finger came down, in degrees, positive counter-clockwise on screen.
 */
public class RotationGestureDetector {
    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }

    private final OnRotationGestureListener listener;
    private float startAngle;
    private float angle;
    private boolean active;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a gesture; a third one does not reset the start
                // angle.
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0;
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    // The difference is wrapped into the range -180 to 180 degrees; a start of 10
                    // and a current value of 350 give ((-340) + 540) % 360 - 180 = 20.
                    angle = ((startAngle - lineAngle(event)) % 360 + 540) % 360 - 180;
                    listener.OnRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture, even when two or more are still down.
                active = false;
                break;
        }
        // Always consumes the event.
        return true;
    }

    private static float lineAngle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
