package br.com.pelveren.influxdigitalbooks.ui.home

import android.view.View
import com.gtomato.android.ui.widget.CarouselView
import kotlin.math.abs

/**
 * The selected book stands in front at full size; the others shrink and fade with their distance
 * from it, as if further back in time.
 */
class CarouselInverseTimeMachineViewTransformer : CarouselView.ViewTransformer {
    override fun transform(view: View, position: Float) {
        val distance = abs(position).coerceAtMost(2f)
        val scale = 1f - 0.2f * distance
        view.scaleX = scale
        view.scaleY = scale
        view.alpha = 1f - 0.3f * distance
        view.translationZ = -distance
    }
}
