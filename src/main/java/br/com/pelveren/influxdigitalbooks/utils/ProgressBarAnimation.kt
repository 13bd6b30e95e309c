/*
 * Animates a ProgressBar's progress linearly between two values, one frame at a time.
 */
package br.com.pelveren.influxdigitalbooks.utils

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

class ProgressBarAnimation(val progressBar: ProgressBar, val from: Float, val to: Float): Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)
        // For example, from 0 to 50 at interpolatedTime 0.5 gives progress 25.
        val value = from + (to - from) * interpolatedTime
        progressBar.progress = value.toInt()
    }

}
