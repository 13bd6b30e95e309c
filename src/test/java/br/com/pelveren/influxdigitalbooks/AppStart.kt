package br.com.pelveren.influxdigitalbooks

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): runs the app under Robolectric, its host here. It creates LauncherActivity,
 * then each activity the app starts, as a device would, and writes a PNG of each screen it reaches
 * to target/screens/. It plays no user. The app's hosts point at the stand-in server (stubs/).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = AppTest.startStandInServer()
        var activity: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        var step = 0
        screenshot(activity, step)
        while (true) {
            val next = waitForStartedActivity(activity) ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            idle(2000)
            screenshot(activity, ++step)
        }
        server.stop()
    }

    private fun waitForStartedActivity(activity: Activity): Intent? {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    companion object {
        /** Lets the app's background work and the main looper run for about this long. */
        fun idle(millis: Long) {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun screenshot(activity: Activity, step: Int): File =
            screenshotView(activity.window.decorView, "$step-${activity.javaClass.simpleName}")

        fun screenshotView(view: View, name: String): File {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screens/$name.png")
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: $file")
            return file
        }
    }
}
