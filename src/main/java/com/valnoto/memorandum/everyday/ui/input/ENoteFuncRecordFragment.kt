/*
 * Records audio through the AudioRecorder returned by getInstance, shows the elapsed time while
 * recording, and passes the finished clip, or one picked in EChooseAudioActivity, to
 * onAudioSelectorListener. The start button first requests RECORD_AUDIO, and only a grant creates
 * a new recording file and starts both the recorder and the timer. Pause/resume, stop, confirm and
 * reset then drive the recorder's status and show or hide the same set of views. A Timer task hops
 * to the UI thread, advances the counters in computeTime, and hands the formatted string to
 * startTimehandler, which writes it into tv_time.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.ui.widget.dialog.PermissionDialog
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.ToastUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.EAudioData
import com.valnoto.memorandum.everyday.ui.base.BaseFragment
import com.valnoto.memorandum.everyday.util.EPermissionUtil
import com.valnoto.memorandum.everyday.util.ERxUtils
import com.valnoto.memorandum.everyday.util.audio.AudioRecorder
import com.valnoto.memorandum.everyday.util.audio.RecordStreamListener
import java.util.Timer
import java.util.TimerTask
import org.jetbrains.anko.support.v4.startActivityForResult

class ENoteFuncRecordFragment : BaseFragment() {

    companion object {
        /**
         * Request code checked again in onActivityResult; 0xe3fb is 58363, which fits in the 16
         * bits that support-library fragments allow for request codes.
         */
        const val REQ_AUDIO = 0xe3fb
        /**
         * The arguments bundle is empty, so the fragment reads no launch parameters.
         */
        fun newInstance(): ENoteFuncRecordFragment{
            val args = Bundle()
            val fragment = ENoteFuncRecordFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Receives both confirmed recordings and clips returned from EChooseAudioActivity; while it is
     * null, both kinds of result are dropped.
     */
    var onAudioSelectorListener: ((EAudioData) -> Unit)? = null
    override fun setLayoutResId(): Int {
        return R.layout.fragment_note_record
    }

    override fun initData() {
    }

    /**
     * Elapsed-time counters are changed only by computeTime and are zeroed by stop and reset.
     * Pausing leaves them as they are, so a resumed recording keeps counting from where it
     * stopped.
     */
    var mHour: Int = 0
    var mMin: Int = 0
    var mSecond: Int = 0// 当前已用时长
    // 开启计时器
    var mTimer: Timer? = null
    /**
     * Non-null only between startTimer and stopTimer, together with mTimer.
     */
    var mTimerTask: TimerTask? = null
    var audioRecorder: AudioRecorder? = null
    var audioPath = ""
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the fragment. It
     * expects msg.obj to be the String from computeTime and needs the fragment's view to exist
     * when the message arrives.
     */
    var startTimehandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val timeView = view!!.findViewById(R.id.tv_time) as TextView
            timeView.text = msg.obj as String
        }
    }
    /**
     * Built the first time showPermissionDialog runs and reused after that.
     */
    var permissionDialog: PermissionDialog? = null
    override fun initView() {
        audioRecorder = AudioRecorder.getInstance()
        view!!.findViewById<TextView>(R.id.tv_import_record).setOnClickListener{
            startActivityForResult<EChooseAudioActivity>(REQ_AUDIO)
        }
        ERxUtils.doubleClick(view!!.findViewById<TextView>(R.id.tv_start_record), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })
        ERxUtils.doubleClick(view!!.findViewById<TextView>(R.id.tv_pause), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                // The button's own label holds the pause state. The label "暂停" means recording is
                // running, so the click pauses; any other label resumes. Resume passes a null
                // stream listener, while the first start passes an empty one.
                if (view!!.findViewById<TextView>(R.id.tv_pause).text == "暂停") {
                    audioRecorder!!.pauseRecord()
                    // Stopping the timer while the counters keep their values lets a later
                    // startTimer continue the displayed time.
                    stopTimer()
                    view!!.findViewById<LinearLayout>(R.id.ll_start_audio).visibility = View.GONE
                    view!!.findViewById<RelativeLayout>(R.id.ll_stop_audio).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_stop_audio).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_sure_audio).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_reset).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_pause).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_pause).text = "开始"
                } else {
                    audioRecorder!!.startRecord(null)
                    // stopTimer nulled both timer fields when pausing, so this builds a new Timer
                    // and TimerTask.
                    startTimer()
                    view!!.findViewById<LinearLayout>(R.id.ll_start_audio).visibility = View.GONE
                    view!!.findViewById<RelativeLayout>(R.id.ll_stop_audio).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_stop_audio).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_sure_audio).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_reset).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_pause).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_pause).text = "暂停"
                }
            }
        })
        ERxUtils.doubleClick(view!!.findViewById<TextView>(R.id.tv_stop_audio), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                // The recorder is paused only if it is running. stopRecord is skipped while the
                // status is STATUS_NO_READY or STATUS_READY, so it is called only after recording
                // has begun.
                stopTimer()
                if (audioRecorder!!.status == AudioRecorder.Status.STATUS_START) {
                    audioRecorder!!.pauseRecord()
                }
                if (audioRecorder!!.status !== AudioRecorder.Status.STATUS_NO_READY
                        && audioRecorder!!.status !== AudioRecorder.Status.STATUS_READY) {
                    audioRecorder!!.stopRecord()
                }
                view!!.findViewById<TextView>(R.id.tv_stop_audio).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_sure_audio).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_pause).visibility = View.GONE
                // The counters are zeroed, but tv_time keeps the final time until confirm or reset
                // writes "00:00:00".
                mHour = 0
                mMin = 0
                mSecond = 0
            }
        })
        ERxUtils.doubleClick(view!!.findViewById<TextView>(R.id.tv_sure_audio), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                // canel runs before wavPath is read. An empty path is treated as a failed merge
                // and shows the toast instead of building a clip.
                audioRecorder!!.canel()
                audioPath = audioRecorder!!.wavPath
                if (audioPath.isNotEmpty()) {
                    // The name is the last path segment up to its first dot; for "/x/123.wav" it
                    // gives "123", which is the millisecond timestamp passed to createDefaultAudio.
                    val paths = audioPath.split("/")
                    val name = paths[paths.size - 1].split(".")
                    // The MediaPlayer is used only to read the duration in milliseconds. prepare
                    // runs synchronously on the UI thread, and the player is released at once.
                    val mediaPlayer = MediaPlayer()
                    mediaPlayer.setDataSource(audioPath)
                    mediaPlayer.prepare()
                    val duration = mediaPlayer.duration
                    mediaPlayer.release()
                    // The clip carries the path, its duration in ms and the file name without
                    // extension.
                    var audio = EAudioData(audioPath, duration, name[0])
                    onAudioSelectorListener?.invoke(audio)
                } else {
                    ToastUtils.showLong("音频合成失败")
                }
                // The UI goes back to the idle layout whether or not a clip was produced.
                view!!.findViewById<RelativeLayout>(R.id.ll_stop_audio).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_start_audio).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_reset).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_pause).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_time).text = "00:00:00"
            }
        })
        ERxUtils.doubleClick(view!!.findViewById<TextView>(R.id.tv_reset), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                // Runs the same pause-then-stop sequence as the stop button, then calls canel
                // without reading wavPath, so nothing reaches the listener.
                if (audioRecorder!!.status == AudioRecorder.Status.STATUS_START) {
                    audioRecorder!!.pauseRecord()
                }
                if (audioRecorder!!.status !== AudioRecorder.Status.STATUS_NO_READY
                        && audioRecorder!!.status !== AudioRecorder.Status.STATUS_READY) {
                    audioRecorder!!.stopRecord()
                }
                audioRecorder!!.canel()
                view!!.findViewById<LinearLayout>(R.id.ll_start_audio).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.ll_stop_audio).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_reset).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_pause).visibility = View.GONE
                stopTimer()
                mHour = 0
                mMin = 0
                mSecond = 0
                view!!.findViewById<TextView>(R.id.tv_time).text = "00:00:00"
            }
        })
    }

    /**
     * 申请录音权限，授权后开始录音
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEach emits one Permission per requested name. recordPermissions holds only RECORD_AUDIO, so
        // accept runs once per click. recordPermissions is set during construction, before initView can trigger
        // this.
        RxPermissions(this).requestEach(
                *recordPermissions
        ).subscribe(object : io.reactivex.functions.Consumer<Permission> {
            override fun accept(permission: Permission) {
                // On a grant the recording controls are shown and the pause label is set to "暂停"
                // to match the running state. The file is named from the current time in
                // milliseconds, and the timer starts only after startRecord.
                if (permission.granted) {
                    view!!.findViewById<LinearLayout>(R.id.ll_start_audio).visibility = View.GONE
                    view!!.findViewById<RelativeLayout>(R.id.ll_stop_audio).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_stop_audio).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_sure_audio).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tv_reset).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_pause).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_pause).text = "暂停"
                    audioRecorder!!.createDefaultAudio(System.currentTimeMillis().toString())
                    audioRecorder!!.startRecord(object : RecordStreamListener{
                        override fun recordOfByte(data: ByteArray?, begin: Int, end: Int) {

                        }
                    })
                    startTimer()
                } else {
                    // A refusal only shows a toast; the recording UI stays unchanged.
                    ToastUtils.showLong("请在权限设置中打开录音权限")
                }
            }
        })
    }

    /**
     * 请求权限对话框（是否去开启）
     */
    private fun showPermissionDialog(type: Int) {
        // type 1 asks for the permission again, and any other type opens the system settings
        // through EPermissionUtil. The sure listener is replaced on every call, so it always uses
        // the latest type.
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog("", activity!!)
        }
        permissionDialog!!.setOnSureListener(object : PermissionDialog.OnSureListener {
            override fun sure() {
                if (type == 1) {
                    checkAndRequestPermission()
                } else {
                    EPermissionUtil.GoToSetting(activity)
                }
            }
        })
        permissionDialog!!.show()
    }


    // 配置需要申请的权限
    val recordPermissions = arrayOf<String>(Manifest.permission.RECORD_AUDIO)

    /**
     * Halting the timer here stops ticks that would reach startTimehandler, which looks up tv_time
     * in the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        audioRecorder!!.canel()
        stopTimer()
    }

    fun startTimer() {
        // After stopTimer both fields are null, so each start or resume gets a new Timer and a new
        // task.
        if (mTimer == null) {
            mTimer = Timer()
        }

        if (mTimerTask == null) {
            mTimerTask = object : TimerTask() {
                override fun run() {
                    // run executes on the Timer's thread. runOnUiThread moves computeTime onto the
                    // main thread, so the counters are changed from a single thread.
                    // requireActivity throws if the fragment is no longer attached.
                    requireActivity().runOnUiThread {
                        val timeStr = computeTime()
                        val message = Message()
                        message.obj = timeStr
                        startTimehandler.sendMessage(message)
                    }
                }
            }
        }

        if (mTimer == null || mTimerTask == null) {
            return
        }
        // The first tick comes a second after recording starts or resumes. This relies on
        // stopTimer having nulled both fields, because a cancelled Timer or an already scheduled
        // TimerTask cannot be scheduled again.
        mTimer!!.schedule(mTimerTask!!, 1000, 1000)
    }

    fun stopTimer() {
        // Cancelling the Timer also discards its queued task, and nulling both fields is what lets
        // startTimer build fresh ones.
        mTimer?.cancel()
        mTimer = null
        mTimerTask?.cancel()
        mTimerTask = null
    }

    /**
     * Adds one second and then carries into minutes and hours. For example, at 00:59:59 the
     * seconds reach 60 and wrap to 0, the minutes reach 60 and wrap to 0, the hours become 1, and
     * the result is "01:00:00". Only one-digit values are zero-padded, so hour 100 prints as
     * "100".
     */
    fun computeTime(): String {
        mSecond++
        if (mSecond > 59) {
            mSecond = 0
            mMin++
        }
        if (mMin > 59) {
            mMin = 0
            mHour++
        }
        var timeStr: String
        var hourStr = mHour.toString()
        if (hourStr.length == 1)
            hourStr = "0$hourStr"

        var minStr = mMin.toString()
        if (minStr.length == 1)
            minStr = "0$minStr"

        var secStr = mSecond.toString()
        secStr = if (secStr.length == 1) "0$secStr" else secStr
        timeStr = "$hourStr:$minStr"
        timeStr = "$timeStr:$secStr"

        return timeStr
    }

    /**
     * Each item is a String that Glide loads into the iv ImageView of item_record_skin.
     */
    class SkinAdapter(data: MutableList<String>) :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_record_skin, data) {

        override fun convert(holder: BaseViewHolder, item: String) {
            val iv = holder.getView<ImageView>(R.id.iv)
            // The item is fetched again by the holder's adapter position, not taken from the item
            // parameter.
            Glide.with(iv).load(getItem(holder.adapterPosition)).into(iv)
        }
    }

    /**
     * Only REQ_AUDIO with RESULT_OK and non-null data is handled. The EAudioData under
     * "RESULT_DATA_AUDIO" goes to the same listener as recorded clips, and a missing extra is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            REQ_AUDIO -> if (data != null && resultCode == Activity.RESULT_OK){
                val audio = data.getParcelableExtra<EAudioData>("RESULT_DATA_AUDIO")
                if (audio != null){
                    onAudioSelectorListener?.invoke(audio)
                }
            }
        }
    }
}
