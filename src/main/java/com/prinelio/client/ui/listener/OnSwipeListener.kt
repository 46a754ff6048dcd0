package com.prinelio.client.ui.listener

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * A swipe gesture listener.
 */
open class OnSwipeListener : GestureDetector.SimpleOnGestureListener() {
    /**
     * Only the start and end points decide the direction; the velocities are ignored. Whatever
     * onSwipe returns is passed back as whether the fling was consumed.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val result = getDirection(e1.x, e1.y, e2.x, e2.y)
        return onSwipe(result)
    }

    /**
     * Returns direction of velocity vector calculated from
     * start and end points.
     *
     * @param x1 the x position of the first point
     * @param y1 the y position of the first point
     * @param x2 the x position of the second point
     * @param y2 the y position of the second point
     * @return the direction
     */
    fun getDirection(x1: Float, y1: Float, x2: Float, y2: Float): Direction {
        // Equal points give atan2(0, 0) = 0, so a zero-length fling reads as right.
        val angle = getAngle(x1, y1, x2, y2)
        return Direction.get(angle)
    }

    /**
     * Returns the angle of the vector
     * calculated from start and end points.
     *
     * @param x1 the x position of the first point
     * @param y1 the y position of the first point
     * @param x2 the x position of the second point
     * @param y2 the y position of the second point
     * @return the angle between the two points
     */
    fun getAngle(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        // Screen y grows downward, so y1 - y2 makes upward motion positive. Adding PI here and 180
        // degrees below adds a full turn, which the modulo removes, leaving [0, 360). An upward
        // swipe gives atan2(1, 0) = PI/2, then 270 + 180 = 450, and 450 % 360 = 90, which is up.
        val rad = Math.atan2((y1 - y2).toDouble(), (x2 - x1).toDouble()) + Math.PI
        return (rad * 180 / Math.PI + 180) % 360
    }

    /**
     * Override this method. The Direction enum will tell you how the user swiped.
     *
     * @param direction the direction of the swipe gesture
     * @return true if the swipe was handled, false otherwise
     */
    open fun onSwipe(direction: Direction): Boolean {
        // The default leaves the fling unconsumed.
        return false
    }

    /**
     * An enumeration to represent all four swipe directions.
     */
    enum class Direction {
        up,
        down,
        left,
        right;

        companion object {
            /**
             * Returns a direction given an angle.
             * Directions are defined as follows:
             *
             *  * Up: [45, 135]
             *  * Right: [0,45] and [315, 360]
             *  * Down: [225, 315]
             *  * Left: [135, 225]
             *
             * @param angle an angle from 0 to 360
             * @return the direction of an angle
             */
            operator fun get(angle: Double): Direction {
                // Up is tested first; any angle not matched by the first three checks falls
                // through to left.
                return if (inRange(angle, 45f, 135f)) {
                    up
                } else if (inRange(angle, 0f, 45f) || inRange(angle, 315f, 360f)) {
                    right
                } else if (inRange(angle, 225f, 315f)) {
                    down
                } else {
                    left
                }

            }

            private fun inRange(angle: Double, init: Float, end: Float): Boolean {
                // The range is half-open, so a boundary angle belongs to the range that starts at
                // it: 45 is up, 135 left, 225 down and 315 right.
                return angle >= init && angle < end
            }
        }
    }
}
