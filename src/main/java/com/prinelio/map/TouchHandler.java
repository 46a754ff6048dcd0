/*
 * Turns raw Android MotionEvents into map gestures reported to an OnTouchEventListener: taps,
 * double taps, long presses, scrolls, flings, pinch scale, two-finger rotation, two-finger taps
 * and two-finger vertical swipes. doTouchEvent passes each event first to a GestureDetector, with
 * this class as its listener, and to a ScaleGestureDetector through the inner ScaleListener. It
 * then updates its own pointer tracking according to the action type. The two paths share flags: a
 * two-finger vertical swipe suppresses scroll, scale and rotation, and lifting a second finger
 * starts a lockout that blocks flings for the multitouch window. A listener must be set before
 * events arrive, because the callbacks call it without a null check.
 */
package com.prinelio.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper around Android's gesture detectors to normalize touches and multi touches
 * like rotation, scale etc into a consistent stream of events
 */
public class TouchHandler
        implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private static final Logger LOG = LoggerFactory.getLogger(TouchHandler.class);

    private OnTouchEventListener eventListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Set once the scale detector reports a scale; it stops a two-finger tap from firing on
     * pointer up, where it is cleared.
     */
    private boolean scalingInProgress = false;
    /**
     * Event time of the last second-finger lift; flings are dropped until multiTouchWindow ms
     * after it, and a new first touch resets it to 0.
     */
    private long flingLockoutTime;

    /**
     * Pointer whose movement drives lastTouchX/Y; INVALID_POINTER_ID between gestures.
     */
    private int activePointerId;
    private float lastTouchX;
    private float lastTouchY;
    private boolean multiTouchDetected;
    /**
     * Set to the first touch's event time on ACTION_DOWN; on a pointer up it is replaced by the
     * time elapsed since that value.
     */
    private long multiTouchTime;
    private int multiTouchWindow;
    /**
     * Set when the second finger lands at about the first finger's height; while set, scroll,
     * scale and rotate are suppressed and only two-finger swipes are reported.
     */
    private boolean twoFingerVerticalSwipeDetected = false;

    /**
     * Reset on every pointer up so that doActionMove stops computing rotation.
     */
    private int secondPointerId = INVALID_POINTER_ID;
    private float secondLastTouchX;
    private float secondLastTouchY;
    /**
     * Midpoint of the two fingers at the moment the second one landed, kept fixed for the rotation
     * that follows.
     */
    private float focalX;
    private float focalY;
    private boolean rotateInProgress;
    /**
     * Rotation in degrees accumulated since the second finger landed; rotation is reported only
     * after its magnitude passes ROTATE_ANGLE_THRESHOLD.
     */
    private float rotateAngle;
    private static final float ROTATE_ANGLE_THRESHOLD = 10;

    /*
     touch distance that we wait for before registering a scroll
     */
    private int touchSlop;
    /*
      time between touch down to touch up to generate a tap
     */
    private int tapTimeout;
    /*
     distance between two taps for a double tap to be generated
     */
    private int doubleTapSlop;
    /*
     time between two taps for a double tap to be generated
     */
    private int doubleTapTimeout;
    /*
      slop for generating 2- finger vertical swipe;
     */
    private int twoFingerVerticalSlop;
    /*
      slop for generating 2- finger horizontal swipe;
     */
    private int twoFingerHorizontalSlop;

    /**
     * Milliseconds used both for the two-finger tap window and for the fling lockout.
     */
    private static final int MULTITOUCH_WINDOW_PERIOD = 300;
    private static final int INVALID_POINTER_ID = -1;

    public TouchHandler(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.tapTimeout = ViewConfiguration.getTapTimeout();
        this.doubleTapSlop = configuration.getScaledDoubleTapSlop();
        this.doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        // Two-finger slops scale with the device touch slop; for example, a touch slop of 8 px
        // gives 40 px vertical and 32 px horizontal.
        this.twoFingerVerticalSlop = touchSlop * 5;
        this.twoFingerHorizontalSlop = touchSlop * 4;
        this.multiTouchWindow = MULTITOUCH_WINDOW_PERIOD;

        // This object receives both gesture and double-tap callbacks, and long press is enabled so
        // that onLongPress can fire.
        this.gestureDetector = new GestureDetector(context, this);
        this.gestureDetector.setIsLongpressEnabled(true);
        this.gestureDetector.setOnDoubleTapListener(this);
        this.scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());

        this.activePointerId = INVALID_POINTER_ID;
        lastTouchX = lastTouchY = -1;
        multiTouchDetected = false;
    }

    public void setEventListener(OnTouchEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Just a single tap event (single tap if double confirmed).
     * We got here because we are sure that it is not followed by another tap
     */
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        eventListener.onSingleTap(e.getX(),  e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        eventListener.onDoubleTap(e.getX(),  e.getY());
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        eventListener.onDown(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // Scroll is not reported during a two-finger vertical swipe, so the swipe does not also
        // pan.
        if(!twoFingerVerticalSwipeDetected) {
            eventListener.onScroll(e2.getX(), e2.getY(), dx, dy);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        eventListener.onLongPress(e.getX(), e.getY());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Drops flings within multiTouchWindow ms of a second finger lifting. Example: lift at
        // 1000 ms, then a fling at 1200 ms is dropped and one at 1301 ms passes. Because
        // ACTION_DOWN resets the lockout to 0, ordinary flings pass.
        if( e2.getEventTime() > flingLockoutTime + multiTouchWindow) {
            eventListener.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    public boolean doTouchEvent(MotionEvent ev) {
        // Both detectors see the event before local tracking runs, so their callbacks read the
        // flags as they stood before this event was handled.
        gestureDetector.onTouchEvent(ev);
        scaleGestureDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {
                return doActionDown(ev);
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                return doActionPointerDown(ev);
            }

            case MotionEvent.ACTION_MOVE: {
                return doActionMove(ev);
            }

            case MotionEvent.ACTION_UP: {
                return doActionUp(ev);
            }

            case MotionEvent.ACTION_CANCEL: {
                return doActionCancel(ev);
            }

            case MotionEvent.ACTION_POINTER_UP: {
                return doActionPointerUp(ev);
            }
        }

        // Other actions are accepted without any change to state.
        return true;
    }

    private boolean doActionCancel(MotionEvent ev) {
        activePointerId = INVALID_POINTER_ID;
        multiTouchDetected = false;
        twoFingerVerticalSwipeDetected = false;
        return true;
    }

    /**
     * Clears the active pointer and both two-finger flags so the next ACTION_DOWN starts fresh.
     */
    private boolean doActionUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        activePointerId = INVALID_POINTER_ID;
        multiTouchDetected = false;
        twoFingerVerticalSwipeDetected = false;
        return true;
    }

    private boolean doActionDown(MotionEvent ev) {
        // Remember where we started
        final int pointerIndex = ev.getActionIndex();
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        lastTouchX = x;
        lastTouchY = y;
        // At ACTION_DOWN the only pointer is at index 0.
        activePointerId = ev.getPointerId(0);
        multiTouchTime = ev.getEventTime();
        // A new first touch removes any fling lockout left from the previous gesture.
        flingLockoutTime = 0;
        multiTouchDetected = false;
        twoFingerVerticalSwipeDetected = false;
        return true;
    }

    private boolean doActionMove(MotionEvent ev) {
        // Find the index of the active pointer and fetch its position
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        // Returns false when the tracked pointer is absent from this event, for example after
        // ACTION_CANCEL has set it to INVALID_POINTER_ID.
        if(pointerIndex == MotionEvent.INVALID_POINTER_ID) {
            LOG.error("Cannot find index for active pointer");
            return false;
        }
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final float dx = x - lastTouchX;
        final float dy = y - lastTouchY;

        // Rotation is computed only while a second pointer is tracked and no vertical swipe is in
        // progress.
        final int secondPointerIndex = ev.findPointerIndex(secondPointerId);
        if(secondPointerIndex != MotionEvent.INVALID_POINTER_ID) {
            if(!twoFingerVerticalSwipeDetected) {
                final float secondX = ev.getX(secondPointerIndex);
                final float secondY = ev.getY(secondPointerIndex);
                // Change in degrees between the old line from the second finger to the first and
                // the new one.
                float angle = angleBetweenLines(secondLastTouchX, secondLastTouchY, lastTouchX, lastTouchY, secondX, secondY, x, y);
                secondLastTouchX = secondX;
                secondLastTouchY = secondY;
                rotateAngle += angle;
                // Nothing is reported until the accumulated angle exceeds 10 degrees, and the move
                // that crosses the threshold is not itself sent. Example: moves of 4, 4 and 3
                // degrees total 11 and start rotation on the third move; the fourth move's angle
                // is the first one reported.
                if(rotateInProgress)
                {
                    eventListener.onRotate(focalX, focalY, angle);
                } else {
                    if (Math.abs(rotateAngle) > ROTATE_ANGLE_THRESHOLD) {
                        rotateInProgress = true;
                    }
                }
            }
        }

        lastTouchX = x;
        lastTouchY = y;

        // During a two-finger vertical swipe, moves whose horizontal change reaches
        // twoFingerHorizontalSlop are dropped, which keeps the swipe vertical.
        if(multiTouchDetected && twoFingerVerticalSwipeDetected) {
            if (Math.abs(dx) < twoFingerHorizontalSlop) {
                eventListener.onTwoFingerSwipe(dx, dy);
            }
        }
        return true;
    }

    private boolean doActionPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);

        if(pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1:0;

            lastTouchX = ev.getX(newPointerIndex);
            lastTouchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }

        // Any pointer up ends the two-finger state, even when more than two fingers are down.
        secondPointerId = INVALID_POINTER_ID;
        // A two-finger tap fires when the finger lifts within multiTouchWindow ms of the first
        // touch and no scale occurred. Example: down at 1000 and lift at 1250 give 250 < 300, so
        // the tap fires.
        multiTouchTime = ev.getEventTime() - multiTouchTime;

        if(multiTouchTime < multiTouchWindow && !scalingInProgress) {
            eventListener.onSingleTapTwoFinger(x, y);
        }
        multiTouchDetected = false;
        scalingInProgress = false;
        rotateInProgress = false;

        // Starts the fling lockout that onFling checks.
        flingLockoutTime = ev.getEventTime();
        twoFingerVerticalSwipeDetected = false;
        return true;
    }

    private boolean doActionPointerDown(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);

        secondPointerId = pointerId;
        secondLastTouchX = x;
        secondLastTouchY = y;
        // The midpoint uses the first finger's last tracked position and the landing point of the
        // new finger.
        focalX = (lastTouchX + secondLastTouchX)/2;
        focalY = (lastTouchY + secondLastTouchY)/2;
        rotateAngle = 0;

        // If the fingers land less than twoFingerVerticalSlop apart vertically, a vertical swipe
        // starts. Example: with a 40 px slop, Y values of 500 and 530 qualify.
        if (Math.abs(lastTouchY - y) < twoFingerVerticalSlop) {
            twoFingerVerticalSwipeDetected = true;
        }

        multiTouchDetected = true;
        return true;
    }

    /**
     * Converts each line's atan2 direction to degrees and returns their signed difference from
     * findAngleDelta.
     */
    private float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY)
    {
        float angle1 = (float) Math.atan2((fY - sY), (fX - sX));
        float angle2 = (float) Math.atan2((nfY - nsY), (nfX - nsX));
        return findAngleDelta((float)Math.toDegrees(angle1), (float)Math.toDegrees(angle2));
    }

    /**
     * Returns fromAngle minus toAngle, wrapped into [-180, 180]. Example: from 170 and to -170
     * give 340, which becomes -20.
     */
    float findAngleDelta(float fromAngle, float toAngle) {
        // Java's % keeps the sign of its left operand, so both values stay within (-360, 360).
        fromAngle = fromAngle % 360;
        toAngle = toAngle % 360;

        float retVal = fromAngle - toAngle;
        if(retVal < -180) {
            retVal+= 360;
        } else if(retVal > 180) {
            retVal-= 360;
        }
        return retVal;
    }

    /**
     * Positions passed to the listener are the MotionEvent's view coordinates.
     */
    public interface OnTouchEventListener {
        void onSingleTap(float x, float y);

        void onDoubleTap(float x, float y);

        void onDoubleTapTwoFinger(float x, float y);

        void onDown(float x, float y);

        void onLongPress(float x, float y);

        void onFling(float x, float y, float velocityX, float velocityY);

        void onScroll(float x, float y, float dx, float dy);

        void onTwoFingerSwipe(float dx, float dy);

        void onSingleTapTwoFinger(float x, float y);

        void onScale(float factor);

        void onRotate(float focalX, float focalY, float angle);
    }

    /**
     * Sends the detector's per-event scale factor unless a vertical swipe is in progress, and
     * marks scaling so the pointer-up step skips the two-finger tap.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(!twoFingerVerticalSwipeDetected) {
                scalingInProgress = true;
                eventListener.onScale(detector.getScaleFactor());
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on delivering onScale for this gesture.
            return true;
        }
    }
}
