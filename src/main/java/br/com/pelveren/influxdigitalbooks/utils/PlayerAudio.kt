/*
 * Drives one shared MediaPlayer behind an on-screen player panel that has a play button, a
 * progress bar and an elapsed-time label. Callers get the instance from getPlayerAudio, bind the
 * panel with setViews and load audio with preparePlayAudio. They then call playaudio, pausePlayer
 * or stopPlayer, and finally releasePlayer, which drops both the player and the shared instance.
 * While audio plays, a Timer thread polls the position and pushes it to the views until the shared
 * stop flag is set.
 */
package br.com.pelveren.influxdigitalbooks.utils

import android.app.Activity
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import br.com.pelveren.influxdigitalbooks.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class PlayerAudio {

    lateinit var activity: Activity
    lateinit var drPlay: Drawable
    lateinit var drPause: Drawable
    lateinit var rootViewPlayer:View
    lateinit var txtTime:TextView
    lateinit var runnable: Runnable
    var mPlayer :MediaPlayer? = null
    var ypos = 0f
    lateinit var btnPlay: Button
    lateinit var progressBar: ProgressBar
    /**
     * Atomic because the timer thread reads it while other threads write it; startTimer clears it
     * and stopTimer sets it.
     */
    var stop : AtomicBoolean = AtomicBoolean(false)
    lateinit var mTimer:Timer
    var calendar = Calendar.getInstance()

    /**
     * Each new instance gets its own MediaPlayer here, so an instance built after releasePlayer
     * can play again.
     */
    init {
        defineNewMediaPlayer()
    }

    companion object{

       private var instance: PlayerAudio? = null

        fun getInstance(): PlayerAudio? {

            return instance
        }

        fun setInstance(audio: PlayerAudio?){
            instance = audio
        }


        /**
         * Creates the instance on first use or after releasePlayer has cleared it, and returns
         * that same instance until then.
         */
        fun getPlayerAudio(): PlayerAudio {

            if (instance == null)
                instance = PlayerAudio()

            return instance!!
        }

    }


    /**
     * Does not reset first, so it expects an idle player such as a newly created one; any error
     * ends in the toast and a false result.
     */
    fun preparePlayAudio(afd: AssetFileDescriptor, ctx: Context):Boolean {

        try {

            mPlayer!!.setDataSource(
                    afd.fileDescriptor,
                    afd.startOffset,
                    afd.length
            )

            mPlayer!!.prepare()
            return true

        }catch (e: Exception){
            e.printStackTrace()
            Toast.makeText( ctx, "Erro com o player, não foi possível reproduzir o áudio",Toast.LENGTH_SHORT).show()
            return false
        }

    }

    fun preparePlayAudio(afd: String, ctx: Context):Boolean {

        try {

            // Reset returns the player to the idle state, so a new source can be set on a player
            // that already held one.
            mPlayer!!.reset()
            mPlayer!!.setDataSource(afd)

            mPlayer!!.prepare()
            // Progress is kept in whole seconds: a duration of 185400 ms gives a max of 185.
            progressBar.max = (mPlayer!!.duration /1000)

            return true

        }catch (e: Exception){
            e.printStackTrace()
            Toast.makeText( ctx, "Erro com o player, não foi possível reproduzir o áudio",Toast.LENGTH_SHORT).show()
            return false
        }

    }

    fun setViews(activity: Activity, view:View, positionY:Float){
        this.activity = activity
        this.rootViewPlayer = view
        btnPlay = rootViewPlayer.findViewWithTag("btnPlay")
        progressBar = rootViewPlayer.findViewWithTag("progressBar")
        txtTime = rootViewPlayer.findViewWithTag("txtTime")
        // positionY is given in dp and is converted to pixels once here; showPlayer later slides
        // the panel to that offset.
        ypos = DimensionUtils.convertDpToPixel(positionY, this.activity)

        drPlay = ResourcesCompat.getDrawable(this.activity.resources, R.drawable.player, null)!!
        drPause = ResourcesCompat.getDrawable(this.activity.resources, R.drawable.pause_music, null)!!

    }

    fun defineNewMediaPlayer(){

        mPlayer = MediaPlayer()
        // When playback ends on its own, the button, bar and label return to their start state and
        // polling stops. The empty catch covers a completion that arrives before setViews has
        // bound the views.
        mPlayer!!.setOnCompletionListener {

            try {
                btnPlay.background = drPlay
                progressBar.progress  = 0
                txtTime.text = "00:00"


                stopTimer()
            }catch (e: Exception){
            }

        }
    }


    fun showPlayer(){
        this.activity.runOnUiThread {
            btnPlay.background = drPlay

            rootViewPlayer.visibility = View.VISIBLE
            rootViewPlayer.animate()
                    .translationY(ypos)
                    .alpha(1.0f)
                    .setDuration(700L)
                    .start() }
    }

    fun hidePlayer(){
        rootViewPlayer.animate()
                .translationY(0.0f)
                .alpha(0.0f)
                .setDuration(700L)
                .start()

        rootViewPlayer.visibility = View.GONE
    }

    fun pausePlayer() {
        try {
            if (mPlayer!!.isPlaying){
                mPlayer!!.pause()
                btnPlay.background = drPlay
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopPlayer(){
        try {
            if (mPlayer!!.isPlaying){

                mPlayer!!.stop()

                //Interrompe a temporizadora do player.
                stopTimer()

            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun playaudio() {

        try {
            btnPlay.background = drPause
            mPlayer!!.start()
            startTimer()
        }catch (e: Exception){
            e.printStackTrace()
       }
    }

    fun releasePlayer() {
        try {
            if (mPlayer!!.isPlaying) mPlayer!!.stop()
            mPlayer!!.release()
            mPlayer = null
            instance = null
        }catch (e: Exception){
            mPlayer = null
            instance = null
            Log.e("PlayerStopError", "Erro no release player")
            e.printStackTrace()
        }
    }

    /**
     * Setting the flag is what ends the polling loop, because Timer.cancel does not interrupt a
     * task that is already running.
     */
    fun stopTimer(){
        stop.set(true)
        mTimer.cancel()
    }

    fun startTimer(){

        stop.set(false)
        mTimer = Timer()
        // The task is scheduled once with no delay and then loops by itself every 200 ms instead
        // of being rescheduled.
        mTimer.schedule( object: TimerTask() {
            override fun run() {

                // Updates progress and elapsed time every 200 ms until stopped
                try {
                    while (!stop.get()){
                        progressBar.progress = (mPlayer!!.currentPosition /1000)
                        // The position in ms is treated as a date in UTC so "mm:ss" prints elapsed
                        // time in any time zone. For example, 83000 ms gives "01:23".
                        calendar.timeInMillis = mPlayer!!.currentPosition.toLong()
                        val time = calendar.time
                        val sdf = SimpleDateFormat("mm:ss", Locale.getDefault())
                        sdf.timeZone = TimeZone.getTimeZone("UTC")
                        val formattedTime = sdf.format(time)
                        // The loop runs on the Timer's thread, so the label update is posted to
                        // the UI thread.
                        activity.runOnUiThread { txtTime.text = formattedTime }
                        Thread.sleep(200)
                    }

                }catch (e:Exception){ }

            }
        }, 0)
    }


}
