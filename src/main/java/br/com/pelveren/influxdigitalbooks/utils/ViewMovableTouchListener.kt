/*
 * Lets the user drag a view with a finger while keeping it inside the given screen size, and
 * consumes every touch event.
 */
package br.com.pelveren.influxdigitalbooks.utils

import android.view.MotionEvent
import android.view.View

class ViewMovableTouchListener(val screenWidth:Int, val screenHeight:Int) : View.OnTouchListener {

    private var dX = 0f
    private var dY = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dX = view.x - event.rawX
                dY = view.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {

                val newX = event.rawX + dX
                val newY = event.rawY + dY

                // A move is dropped if any edge would touch or cross the bounds: with width 1080
                // and a 200-wide view, newX must lie strictly between 0 and 880.
                if ((newX <= 0 || newX >= screenWidth - view.width) || (newY <= 0 || newY >= screenHeight - view.height))
                    return true

                view.animate().x(newX).y(newY).setDuration(0).start()

            }
        }
        return true
    }
}
