/*
 * Plays one local audio file inside an inflated card and shows elapsed time, a progress bar and a
 * play/pause button. setupAudio fills the labels and hooks the button, whose click either starts a
 * new MediaPlayer, resumes a paused one or pauses a running one, tracked by the playing and pause
 * flags. While playing, startTimer fires a one-second tick on the UI thread that advances
 * mHour/mMin/mSecond through updateTime, sends the text through startTimehandler and moves the
 * progress bar. Completion resets the flags, counters and UI; releasePlayer stops and frees the
 * player and the tick.
 */
package com.valnoto.memorandum.everyday.view

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.util.EDateUtil
import com.valnoto.memorandum.everyday.util.ERxUtils

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import notebook.app.edit.edit.extensions.editData

class ENoteAudioLayout @JvmOverloads constructor(context: Context,
                                                 attributeSet: AttributeSet?
                                                 =null,
                                                 defStyleAttr:Int=0)
    :FrameLayout(context,attributeSet,defStyleAttr){

    var cl:ConstraintLayout?=null
    var mTimer: Timer?=null
    var mTimerTask:TimerTask?=null
    private val playButton: ImageView
    private val timeView:TextView
    var mHour:Int=0
    var mMin:Int=0
    var mSecond:Int=0
    var mediaPlayer: MediaPlayer?=null
    /**
     * With pause, this encodes three states: both false means stopped (next click builds a new
     * player), playing means running, and pause means halted mid-file and resumable.
     */
    var playing:Boolean=false
    var pause:Boolean=false
    private var progressBar: ProgressBar?=null
    /**
     * Shows the tick text sent in msg.obj while playing; a message that arrives after pausing
     * restores the full duration instead.
     */
    var startTimehandler:Handler=object:Handler(){
        override fun handleMessage(msg:Message){
            super.handleMessage(msg)
            if(playing){
                durationView!!.text=msg.obj as String
            }else{
                durationView!!.text=EDateUtil.formatDuration(editData.duration)

            }
        }
    }
    private var durationView: TextView?=null

    init{
        LayoutInflater.from(context).inflate(R.layout.audio_detail_layout, this, true)
        durationView = findViewById<TextView>(R.id.duration_view)
        cl=findViewById(R.id.root_layout)
        timeView=findViewById(R.id.tv_audio_time)
        progressBar = findViewById(R.id.progress_bar)
        playButton=findViewById(R.id.iv_play)

        // The stored "isNight" flag picks the background, defaulting to the daytime style when it
        // was never saved.
        if (!SPUtils.getInstance().getBoolean("isNight", false)) {
            cl!!.setBackgroundResource(R.drawable.audio_bg_gradient_daytime_style)
        } else {
            cl!!.setBackgroundResource(R.drawable.audio_bg_gradient_night_style)
        }
    }

    fun setupAudio(localPath:String){
        durationView!!.text=EDateUtil.formatDuration(editData.duration)
        timeView.text=EDateUtil.dateToStr(Date(editData.createTime), "yyyy/MM/dd HH:mm")

        ERxUtils.doubleClick(playButton, object : ERxUtils.OnEvent {
            override fun onEventClick() {
                if (!playing){
                    if (pause){
                        // Resumes the same player from its paused position; the counters were not
                        // reset, so elapsed time continues from where it stopped.
                        mediaPlayer!!.start()
                    }else{
                        // A player left from the last full play is done with.
                        mediaPlayer?.release()
                        mediaPlayer=MediaPlayer()
                        mediaPlayer!!.setDataSource(localPath)
                        // prepare() is synchronous, so start() runs only once the file is ready.
                        mediaPlayer!!.prepare()
                        //播放
                        mediaPlayer!!.start()
                    }

                    playing=true
                    pause=false
                    playButton.setImageResource(R.drawable.audio_icon_new_pause_2)
                    progressBar!!.visibility=View.VISIBLE
                    // Counters are not reset here; only completion zeroes them.
                    startTimer()

                }else{
                    // pause() is called only while the player reports it is playing.
                    mediaPlayer?.apply {
                        if (isPlaying){
                            pause()
                        }
                    }
                    playing=false
                    pause=true

                    // Stopping the tick freezes the elapsed counter at the paused value.
                    cancelTimer()
                    playButton.setImageResource(R.drawable.audio_icon_new_play)

                }
                // Set on every click so whichever player is current, including a newly created
                // one, gets the listener.
                mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
                    override fun onCompletion(player: MediaPlayer?){
                        playing=false
                        pause = false
                        cancelTimer()
                        // Zeroed so the next full play counts from 00:00:00.
                        mHour = 0
                        mMin = 0
                        mSecond = 0
                        playButton.setImageResource(R.drawable.audio_icon_new_play)
                        durationView!!.text = EDateUtil.formatDuration(editData.duration)
                        progressBar!!.visibility=View.GONE
                        progressBar!!.progress=0
                    }
                })
            }
        })
    }

    // Advances the elapsed playback time by one second and returns it as HH:mm:ss
    fun updateTime(): String {
        // At 00:00:59 the second becomes 60, rolls to 0 and the minute to 1, giving "00:01:00".
        mSecond++
        if (mSecond > 59) {
            mSecond = 0
            mMin++
        }
        if (mMin > 59) {
            mHour++
            mMin = 0
        }


        var time: String
        // Hours are padded to two digits; from 100 hours on they grow longer.
        time = if (mHour.toString().length == 1) {
            "0" + mHour
        } else {
            mHour.toString() + ""
        }

        time += if (mMin.toString().length == 1) {
            ":0$mMin"
        } else {
            ":$mMin"
        }

        time += if (mSecond.toString().length == 1) {
            ":0$mSecond"
        } else {
            ":$mSecond"
        }
        // This is a plain string match, so the tick stops early only if formatDuration produces
        // exactly this HH:mm:ss text.
        if(time== EDateUtil.formatDuration(editData.duration)){
            cancelTimer()
            time=EDateUtil.formatDuration(editData.duration)
        }
        return time
    }
    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled for startTimer
     * to build fresh ones.
     */
    fun cancelTimer() {
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        if (mTimerTask != null) {
            mTimerTask!!.cancel()
            mTimerTask = null
        }
    }
    /**
     * Stops and frees the player and halts the tick.
     */
    fun releasePlayer(){
        mediaPlayer?.apply {
            stop()
            release()
        }
        cancelTimer()
    }
    fun startTimer() {

        // Reuses a timer or task that is still set and creates new ones after cancelTimer has
        // cleared them.
        if (null == mTimer) {
            mTimer = Timer()
        }
        if (mTimerTask == null) {
            mTimerTask = object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's own thread, so view and player access is moved
                    // to the UI thread.
                    ThreadUtils.runOnUiThread ({
                        val player = mediaPlayer
                        if (playing) {
                            // A zero duration skips the tick entirely, leaving time and progress
                            // unchanged.
                            if (null != player && player.duration!=0){
                                val position = updateTime()
                                val message = Message()
                                message.obj=position
                                startTimehandler.sendMessage(message)
                                // Integer seconds; clips shorter than one second give 0, which the
                                // next check skips.
                                val durationSeconds=player.duration/1000
                                if (durationSeconds!=0){
                                    // A 30 s clip at 12 s gives 12*100/30+10 = 50, capped at 100.
                                    val currentProgress=player.currentPosition/1000*100/durationSeconds+10
                                    progressBar!!.progress=if(currentProgress>100) 100 else currentProgress
                                }
                            }
                        }
                    })
                }
            }
        }


        if (mTimer == null || mTimerTask == null)
            return

        // Zero delay makes the first tick immediate, so the label reads 00:00:01 as playback
        // starts.
        mTimer!!.schedule(mTimerTask!!, 0, 1000)
    }

}
