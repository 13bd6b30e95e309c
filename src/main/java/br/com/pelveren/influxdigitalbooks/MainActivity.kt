/*
 * Shows a main screen with three tabs: home, markers and configuration. A row of Lottie buttons
 * switches between them. Home is added at startup, and the other two fragments are created on
 * their first tap and then kept, so switching only hides one fragment and shows another. The field
 * active always names the visible fragment, and a background strip slides under the tapped button.
 * A blurred background image fades in two seconds after creation. The shared audio player is
 * released when the activity is destroyed or on back.
 */
package br.com.pelveren.influxdigitalbooks

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import br.com.pelveren.influxdigitalbooks.ui.configuration.ConfigurationFragment
import br.com.pelveren.influxdigitalbooks.ui.home.HomeFragment
import br.com.pelveren.influxdigitalbooks.ui.markers.MarkerFragment
import br.com.pelveren.influxdigitalbooks.utils.DimensionUtils
import br.com.pelveren.influxdigitalbooks.utils.PlayerAudio

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.FirebaseAnalytics

import jp.wasabeef.glide.transformations.BlurTransformation

class MainActivity : AppCompatActivity() {

    /**
     * Home exists from construction. The other two stay null until their button is first tapped.
     */
    val homeFragment = HomeFragment()
    var markerFragment: MarkerFragment? = null
    var configurationFragment: ConfigurationFragment? = null

    /**
     * Each tab handler hides this fragment, shows its own and then reassigns it, so exactly one
     * tab is visible.
     */
    var active: Fragment = homeFragment
    var shouldChangeStatusBarTintToDark = true
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    var offset: Float = 0f


    override fun onCreate(savedInstanceState: Bundle?) {
        // The tabs' fragments are not restored: a recreated activity builds its home tab afresh,
        // so the fields above always hold the fragments that are shown.
        super.onCreate(null)
        setContentView(R.layout.activity_main)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // On API 23 and later the status bar turns white. With the flag at its initial true, the
        // light-status-bar mode draws dark icons so they stay readable.
        if (Build.VERSION.SDK_INT >= 23) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor =
                ResourcesCompat.getColor(this.resources, R.color.White, null)
            val decorView: View = window.decorView
            if (shouldChangeStatusBarTintToDark) {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility = 0
            }
        }

        // Home is added without a hide, so it starts as the only visible fragment.
        supportFragmentManager.beginTransaction()
            .add(R.id.nav_host_fragment, homeFragment, "1")
            .commit()

        // Each button starts on the last frame of its animation and replays it when tapped.
        findViewById<LottieAnimationView>(R.id.activity_main_btn_home)
            .progress = 1f

        findViewById<LottieAnimationView>(R.id.activity_main_btn_markers)
            .progress = 1f

        findViewById<LottieAnimationView>(R.id.activity_main_btn_configurations)
                .progress = 1f

        findViewById<LottieAnimationView>(R.id.activity_main_btn_home).setOnClickListener {
            // Tapping home while it is already active hides and shows the same fragment in one
            // transaction, so it stays visible.
            supportFragmentManager.beginTransaction()
                .hide(active)
                .show(homeFragment)
                .commit()
            active = homeFragment
            (it as LottieAnimationView).playAnimation()

            // The strip's translation is the button's x minus the converted offset: a button at x
            // = 300 with an offset of 100 moves the strip to 200.
            offset = DimensionUtils.convertDpToPixel(50f, this)
            findViewById<FrameLayout>(R.id.activity_main_btn_menu_background)
                .animate()
                .translationX(it.x - offset)
                .setDuration(500)

        }

        findViewById<LottieAnimationView>(R.id.activity_main_btn_markers).setOnClickListener {
            if(markerFragment == null){
                // The current book is read from home at tap time, so home must already hold a
                // current book before markers is first opened.
                markerFragment = MarkerFragment.getInstance(homeFragment.currentBook.code)
                supportFragmentManager.beginTransaction()
                    .add(R.id.nav_host_fragment, markerFragment!!, "2").hide(markerFragment!!)
                    .commit()
            }else{
                // On later taps the existing fragment is pointed at whichever book home now shows.
                markerFragment!!.setTabBySelectedBook(homeFragment.currentBook.code)
                // Refresh the markers list after a short delay
                Handler().postDelayed(
                    {
                        markerFragment!!.refreshListMarkers()
                    }, 200L)

            }
            // This also runs on the first click, because the add above leaves markerFragment hidden.
            supportFragmentManager.beginTransaction()
                .hide(active)
                .show(markerFragment!!)
                .commit()
            active = markerFragment!!
            (it as LottieAnimationView).playAnimation()


            // Markers uses 45 instead of 50, so the strip lands slightly further right relative to
            // this button.
            offset = DimensionUtils.convertDpToPixel(45f, this)
            findViewById<FrameLayout>(R.id.activity_main_btn_menu_background)
                .animate()
                .translationX(it.x - offset)
                .setDuration(500)
        }

        findViewById<LottieAnimationView>(R.id.activity_main_btn_configurations).setOnClickListener {
            // Created once and reused. Unlike markers, it receives no book.
            if(configurationFragment == null){
                configurationFragment = ConfigurationFragment()
                supportFragmentManager.beginTransaction()
                    .add(R.id.nav_host_fragment, configurationFragment!!, "3").hide(configurationFragment!!)
                    .commit()
            }

            // The configuration fragment is made visible only here, after the hidden add on first
            // use.
            supportFragmentManager.beginTransaction()
                .hide(active)
                .show(configurationFragment!!)
                .commit()
            active = configurationFragment!!
            (it as LottieAnimationView).playAnimation()

            offset = DimensionUtils.convertDpToPixel(50f, this)
            findViewById<FrameLayout>(R.id.activity_main_btn_menu_background)
            .animate()
                .translationX(it.x - offset)
                .setDuration(500)
        }

        //INITIALIZE OUR BACKGROUND
        Glide.with(this)
            .load(R.drawable.background2)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(200)))
            .into(findViewById<ImageView>(R.id.activity_main_background_img))// target image view

        //CODE TO APPEAR ANIMATION THE BACKGROUND
        Handler().postDelayed(
            {
                // Alpha is forced to 0 just before the fade, so the blurred image rises to half
                // opacity over 1.5 seconds.
                findViewById<ImageView>(R.id.activity_main_background_img).alpha = 0f
                findViewById<ImageView>(R.id.activity_main_background_img).animate().alpha(0.5f).setDuration(1500)

            }, 2000L
        )
    }

    override fun onDestroy() {
        // The single instance returned by getPlayerAudio is released, so audio cannot outlive the
        // activity.
        PlayerAudio.getPlayerAudio().releasePlayer()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Releasing before the default back handling stops playback even while the activity is
        // still finishing.
        PlayerAudio.getPlayerAudio().releasePlayer()
        super.onBackPressed()
    }
}
