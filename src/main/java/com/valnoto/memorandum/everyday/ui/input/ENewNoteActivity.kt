/*
 * Runs a screen for writing a new note, or for viewing and then editing an existing one, in a rich
 * text editor, and passes the finished bean to NoteViewModel to be saved. initView builds the
 * working NoteDetailsBean from saved instance state, from an EXTRA_NOTE intent extra, or as a
 * fresh bean, and initData wires the header buttons. The header label switches between "编辑" and
 * "保存"; together with isEdit, it decides whether leaving the screen asks to save. A row of
 * function icons opens tag, font, camera, album, recording, paint and skin features, some as
 * fragments swapped into fl_func_container and some as activity results that insert files into the
 * editor. Recording uses a popup, the shared AudioRecorder and a Timer that posts the elapsed time
 * to the main thread.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.ui.widget.dialog.ConfirmDialog
import com.common.ui.widget.dialog.MessageDialog
import com.common.ui.widget.dialog.PermissionDialog
import com.common.ui.widget.dialog.SingleSelectPopup
import com.common.ui.widget.util.EImageSaver
import com.common.ui.widget.util.KeyboardUtils
import com.common.ui.widget.util.ViewHolderHelper
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.EAudioData
import com.valnoto.memorandum.everyday.ebean.NoteCategoryBean
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.ui.home.EPictureActivity
import com.valnoto.memorandum.everyday.util.ECalendarReminderUtils
import com.valnoto.memorandum.everyday.util.EDateUtil
import com.valnoto.memorandum.everyday.util.EPermissionUtil
import com.valnoto.memorandum.everyday.util.ERxUtils
import com.valnoto.memorandum.everyday.util.EUploadingImageUtils
import com.valnoto.memorandum.everyday.util.audio.AudioRecorder
import com.valnoto.memorandum.everyday.util.audio.RecordStreamListener
import com.valnoto.memorandum.everyday.view.ERichTextEditor
import com.valnoto.memorandum.everyday.vm.NoteViewModel
import kotlinx.android.synthetic.main.activity_new_note.*
import org.jetbrains.anko.startActivityForResult
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Holds the note being edited in noteBean and keeps it in step with the editor, header, lock icon
 * and category label until saveNote hands it to the view model.
 */
class ENewNoteActivity : BaseVMActivity<NoteViewModel>() {

    /**
     * Created by startTimer and set back to null by stopTimer, so the next recording builds a
     * fresh Timer; a cancelled java.util.Timer cannot schedule again.
     */
    var mTimer: Timer? = null
    /**
     * Nulled together with mTimer, because a cancelled TimerTask cannot be scheduled a second
     * time.
     */
    var mTimerTask: TimerTask? = null
    /**
     * Assigned on each path through initView; the click listeners, saveNote, onSaveInstanceState
     * and the category observer all read it.
     */
    lateinit var noteBean: NoteDetailsBean
    /**
     * File URI of the photo the camera is writing. It is stored under STATE_KEY_IMAGE so that
     * onActivityResult can still find the photo if the activity is recreated while the camera is
     * open.
     */
    private var imageUri: Uri? = null
    var file: File? = null

    var audioRecorder: AudioRecorder? = null
    private var audioPop: PopupWindow? = null
    var isNight: Boolean = false

    /**
     * Elapsed recording time. computeTime advances these on the timer thread, and showAudioPopup
     * resets them for each new recording.
     */
    var mHour: Int = 0
    var mMin: Int = 0
    var mSecond: Int = 0//时，分，秒
    /**
     * Time label inside the recording popup. It is assigned after startTimer, which is fine
     * because the first tick arrives one second later.
     */
    var tv_time: TextView? = null

    /**
     * Created while the activity is being constructed, so messages are handled on the main thread.
     * It takes the strings built by computeTime on the timer thread and writes them to the popup
     * label.
     */
    var startTimehandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            tv_time!!.text = msg.obj as String
        }
    }
    /**
     * Lock state at the moment the note was loaded. saveNote compares it with noteBean.isLock to
     * decide whether changeLock must run.
     */
    var currentLock = false

    var i: Int = 0
    /**
     * Set by nearly every user interaction. onBackPressed uses it together with the header label
     * to choose between the confirm dialog and a plain finish.
     */
    var isEdit = false

    var permissionDialog: PermissionDialog? = null

    companion object {
        const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        const val EXTRA_NOTE = "EXTRA_NOTE"
        /**
         * Request codes that onActivityResult uses to tell the paint, camera and album results
         * apart.
         */
        const val REQ_PAINT = 58351
        const val REQ_CAPTURE = 58352
        const val REQ_PICTURE = 58353
        const val STATE_KEY_NOTE = "STATE_KEY_NOTE"
        const val STATE_KEY_IMAGE = "STATE_KEY_IMAGE"
    }

    /**
     * The order matters: the click handler in initRecyclerView maps positions 0 to 6 onto these
     * icons, so a change here must be mirrored there.
     */
    private val funcList = listOf(R.drawable.ic_func_tag, R.drawable.ic_func_font, R.drawable.ic_func_camera,
            R.drawable.ic_func_album, R.drawable.ic_func_record, R.drawable.ic_func_paint, R.drawable.ic_func_skin)
    private lateinit var adapter: NoteFuncAdapter
    /**
     * One popup instance is reused, so showToggleCategory sets its data and listeners again each
     * time it opens.
     */
    private val singleSelectPopup by lazy { SingleSelectPopup(this) }

    /**
     * Filled by the categories observer in the same order as categoryBeanList, so a position
     * chosen in the popup indexes straight into categoryBeanList.
     */
    private var categoryNameList: List<String> = emptyList()
    private var categoryBeanList: List<NoteCategoryBean> = emptyList()
    /**
     * Category the note had when it was loaded. saveNote clears the done, star and lock flags when
     * the saved category differs from it.
     */
    private var initCategoryId = 1L
    var audioPath = ""

    override fun initData() {
        // A note opened for viewing shows "编辑", and the first tap only switches the label to "保存";
        // a later tap saves the note.
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            if (tv_save.text == "编辑") {
                tv_save.text = "保存"
            } else {
                saveNote()
            }
        }
        findViewById<ImageView>(R.id.iv_remind).setOnClickListener {
            showRemindFunc()
            tv_save.text = "保存"
            isEdit = true
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }

        findViewById<LinearLayout>(R.id.ll_title).setOnClickListener {
            showToggleCategory(it)
            tv_save.text = "保存"
            isEdit = true
        }

        // The recording popup opens only after the permission request in checkAndRequestPermission
        // succeeds.
        ERxUtils.doubleClick(iv_audio, object : ERxUtils.OnEvent { //录音
            override fun onEventClick() {
                checkAndRequestPermission()
                tv_save.text = "保存"
                isEdit = true
            }
        })
        ERxUtils.doubleClick(iv_audio_hide, object : ERxUtils.OnEvent { //录音   展开、隐藏
            override fun onEventClick() {
                iv_audio_hide.visibility = View.GONE
                iv_audio_show.visibility = View.VISIBLE
                // Slides the audio bar 70 px to the right over 300 ms; the show button puts it
                // back at 0.
                ObjectAnimator.ofFloat( ll_audio, "translationX", 70f).apply { duration = 300 }.start()
            }
        })
        ERxUtils.doubleClick(iv_audio_show, object : ERxUtils.OnEvent { //录音   展开、隐藏
            override fun onEventClick() {
                iv_audio_hide.visibility = View.VISIBLE
                iv_audio_show.visibility = View.GONE
                ObjectAnimator.ofFloat( ll_audio, "translationX", 0f).apply { duration = 300 }.start()
            }
        })
        // Changes only the in-memory flag and its icon; saveNote later persists it through
        // changeLock when it differs from currentLock.
        iv_lock.setOnClickListener {
            //锁定、解锁笔记
            noteBean.isLock = !noteBean.isLock
            if (noteBean.isLock) {
                iv_lock.setImageResource(if (isNight) R.drawable.ic_lock_night else R.drawable.ic_lock_day)
            } else {
                iv_lock.setImageResource(if (isNight) R.drawable.ic_unlock_night else R.drawable.ic_unlock_day)
            }
            tv_save.text = "保存"
            isEdit = true
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Shared recorder instance, used by showAudioPopup and cancelled in onDestroy.
        audioRecorder = AudioRecorder.getInstance()
        isNight = SPUtils.getInstance().getBoolean("isNight", false)
        if (isNight) {
            ll_audio.setBackgroundResource(R.drawable.bg_audio_night)
            iv_lock.setImageResource(R.drawable.ic_unlock_night)
        } else {
            ll_audio.setBackgroundResource(R.drawable.bg_audio_day)
            iv_lock.setImageResource(R.drawable.ic_unlock_day)
        }

        mViewModel.queryCategoryList()
        initRecyclerView()
        // 软键盘弹出时收起功能面板
        KeyboardUtils.observeKeyboard(this, this) { keyboardHeight ->
            if (keyboardHeight > 0) {
                tv_save.text = "保存"
                isEdit = true

                hideFunc()
                adapter.selectedPosition = -1
            }
        }
        // Any change in the character count counts as an edit, which makes back navigation ask to
        // save.
        editor.setOnTextCountListener { count ->
            tv_text_count.text = count.toString()
            isEdit = true
        }

        // Restored state takes priority, then an EXTRA_NOTE note, and otherwise a new bean is
        // built. Only the last two branches set the header, the time and the lock icon visibility
        // here.
        val noteBean = savedInstanceState?.getParcelable<NoteDetailsBean>(STATE_KEY_NOTE)
        if (noteBean != null) {
            this.noteBean = noteBean
            imageUri = savedInstanceState?.getParcelable(STATE_KEY_IMAGE)
            editor.setContent(noteBean.content)
            initCategoryId = noteBean.categoryId
        } else {
            // With no category extra, NoteCategoryBean.DEFAULT supplies the name and id.
            val category = intent.getParcelableExtra<NoteCategoryBean>(EXTRA_CATEGORY) ?: NoteCategoryBean.DEFAULT
            val note = intent.getParcelableExtra<NoteDetailsBean>(EXTRA_NOTE)
            //分类入口
            if(category.name == "工作"){
                editor.setEditText(2)
            }else if(category.name == "待办"){
                editor.setEditText(3)
            }else{
                editor.setEditText(1)
            }

            if (note != null) {
                // The placeholder title is not shown, so the field stays empty and saveNote can
                // derive the title again.
                if (note.title != "无标题笔记") {
                    tv_note_title.setText(note.title)
                }
                editor.setContent(note.content)
                this.noteBean = note

                layout_share.visibility = View.GONE

                if (this.noteBean.remindTime != null) {
                    iv_remind.isSelected = true
                    // remindTime is held as epoch milliseconds and shown in local time.
                    tv_remind_time.text = EDateUtil.dateToStr(Date(this.noteBean.remindTime!!), "yyyy/MM/dd HH:mm")
                } else {
                    iv_remind.isSelected = false
                }

                //锁定笔记
                currentLock = this.noteBean.isLock

                val isNight = SPUtils.getInstance().getBoolean("isNight", false)
                if (this.noteBean.isLock) {
                    (if (!isNight) iv_lock.setImageResource(R.drawable.ic_lock_day)
                    else iv_lock.setImageResource(R.drawable.ic_lock_night)
                            )
                } else {
                    (if (!isNight) iv_lock.setImageResource(R.drawable.ic_unlock_day)
                    else iv_lock.setImageResource(R.drawable.ic_unlock_night)
                            )
                }

                // A saved wallpaper is loaded into the skin background, cropped to fill the view.
                if (this.noteBean.wallpaper.isNullOrEmpty().not()) {
                    Glide.with(this).load(this.noteBean.wallpaper).centerCrop().into(iv_skin)
                }


                initCategoryId = this.noteBean.categoryId
                // Opened for viewing: the label reads "编辑" and isEdit is false, so back finishes
                // without a prompt until something changes.
                tv_save.text = "编辑"
                isEdit = false // loading the content is no edit
            } else {
                // 添加笔记
                val time = intent.getLongExtra("calendarTime", 0)
                this.noteBean = if (time == 0L) {
                    NoteDetailsBean(createTime = System.currentTimeMillis(), categoryId = category.id)
                } else {
                    NoteDetailsBean(createTime = time, categoryId = category.id)
                }

                initCategoryId = category.id
            }

            // 默认赋值
            tv_note_time.text = EDateUtil.dateToStr(Date(this.noteBean.createTime), "yyyy/MM/dd HH:mm")
            tv_title.text = category.name
            // Notes in "待办" have no lock control.
            if (category.name == "待办") {
                iv_lock.visibility = View.GONE
            } else {
                iv_lock.visibility = View.VISIBLE
            }
        }
    }

    //申请录音权限，并且展示
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEachCombined emits a single result that is granted only when both RECORD_AUDIO
        // and READ_EXTERNAL_STORAGE are granted.
        val rxPermission = RxPermissions(this)
        rxPermission
                .requestEachCombined(*recordPermissions)
                .subscribe { permission ->
                    if (permission.granted) {
                        showAudioPopup()
                    } else {
                        ToastUtils.showLong("请在权限设置中打开录音权限")
                    }
                }
    }
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            runOnUiThread { }
        }
    }

    @SuppressLint("CheckResult")
    private fun checkRequestPermission() {
        val rxPermission = RxPermissions(this)
        // requestEach emits one result per permission; storagePermissions holds one, so the album
        // opens at most once per request.
        rxPermission
                .requestEach(*storagePermissions)
                .subscribe { permission ->
                    if (permission.granted) {
                        startActivityForResult<EPictureActivity>(REQ_PICTURE)
                    } else {
                        ToastUtils.showLong("请在权限设置中打开存储权限")
                    }
                }
    }

    private fun showPermissionDialog(tag:Int) {
        if (permissionDialog==null) {
            permissionDialog = PermissionDialog("", this)
        }
        permissionDialog!!.setSureListener { if (tag==1)checkAndRequestPermission() else EPermissionUtil.GoToSetting(this) }
        permissionDialog!!.show()
    }
    private fun showAlbumPermissionDialog(tag:Int) {
        if (permissionDialog==null) {
            permissionDialog = PermissionDialog("", this)
        }
        permissionDialog!!.setSureListener { if (tag==1)checkRequestPermission() else EPermissionUtil.GoToSetting(this) }
        permissionDialog!!.show()
    }
    /**
     * Does nothing while the popup is already showing. The arrow points up while the popup is open
     * and is turned back down by the dismiss listener.
     */
    private fun showToggleCategory(view: View) {
        if (singleSelectPopup.isShowing.not()) {
            if (isNight) {
                findViewById<ImageView>(R.id.iv_arrows).setImageResource(R.drawable.ic_arrow_up_night)   //夜间模式切换
            } else {
                findViewById<ImageView>(R.id.iv_arrows).setImageResource(R.drawable.ic_arrow_up_day)
            }
            singleSelectPopup.setData(categoryNameList)
            singleSelectPopup.setOnSelectListener { position ->
                noteBean.categoryId = categoryBeanList[position].id

                var categoryName = categoryBeanList[position].name
                if (categoryBeanList[position].nameCount != 0) {
                    // For example, "工作" with nameCount 3 becomes "工作(3) " with a trailing space,
                    // while the popup list itself shows "工作(3)".
                    categoryName = categoryBeanList[position].name + "(" + categoryBeanList[position].nameCount + ") "
                }

                tv_title.text = categoryName
                if (categoryBeanList[position].name == "待办") {
                    iv_lock.visibility = View.GONE
                } else {
                    iv_lock.visibility = View.VISIBLE
                }

                ToastUtils.showLong("已移动到" + categoryName)
                when(categoryBeanList[position].name){
                    "工作"->{
                        editor.setEditText(2)
                    }
                    "待办"->{
                        editor.setEditText(3)
                    }
                    else->{
                        editor.setEditText(1)
                    }
                }
            }
            singleSelectPopup.setOnDismissListener {

                if (isNight) {
                    findViewById<ImageView>(R.id.iv_arrows).setImageResource(R.drawable.ic_arrow_down_night)
                } else {
                    findViewById<ImageView>(R.id.iv_arrows).setImageResource(R.drawable.ic_arrow_down_day)
                }
            }
            singleSelectPopup.showPopup(view)
        }
    }

    private fun initRecyclerView() {
        adapter = NoteFuncAdapter(funcList)
        // Positions follow funcList. Only font, recording and skin set selectedPosition, so the
        // other features leave the current highlight as it is.
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> //贴图
                    showAddNoteDialog()
                1 -> { //字体
                    showFontFunc()
                    adapter.selectedPosition = 1
                }
                2 -> { //拍照
                    checkRequestCameraPermission()
                }
                3 -> { //相册
                    checkRequestPermission()
                }
                4 -> {   //录音
                              showRecordFunc()
                    adapter.selectedPosition = 4
                }
                5 -> { //签名
                    startActivityForResult<EPaintActivity>(REQ_PAINT)
                }
                6 -> { //皮肤
                    showSkinFunc()
                    adapter.selectedPosition = 6
                }
            }
            tv_save.text = "保存"
            isEdit = true
        }

        findViewById<RecyclerView>(R.id.rv_func).adapter = adapter
    }

    private fun showAddNoteDialog() {
        //弹出贴图框
        val dialog = MessageDialog(this)
        // The tag name and colour are kept on the bean only; they are written when the note is
        // saved.
        dialog.setOnAddSuccessCallback{tagName,color->
            noteBean.tagName = tagName
            noteBean.tagColor = color
        }
        dialog.show()
    }

    private fun showFontFunc() {
        // The provider is invoked as a function that returns the panel fragment, which
        // replaceFuncFragment then shows under the tag "font".
        replaceFuncFragment("font") { FontFragmentProvider(this)() }
    }

    private fun showRecordFunc() {
        replaceFuncFragment("record") { RecordFuncProvider(this)() }
    }

    @SuppressLint("CheckResult")
    private fun showRemindFunc() {
        //提醒
        replaceFuncFragment("remind") {
            RemindFuncProvider(this)()

        }
    }
    /**
     * The reminder title is the typed note title or, when that field is empty, the header's
     * category label. The bean and the icon change only when the calendar returns an id above -1;
     * otherwise nothing is stored.
     */
    fun addRemind(time:Date){
        var title = tv_note_title.text.toString().ifEmpty { null }
        if(title==null){
            title=tv_title.text.toString()
        }
        val eventID = ECalendarReminderUtils.addCalendarEvent(this, title, title, time.time)
        if (eventID > -1) {
            noteBean.remindTime = time.time
            noteBean.remindEventId = eventID.toLong()

            iv_remind.isSelected = true
            tv_remind_time.text = EDateUtil.dateToStr(time, "yyyy/MM/dd HH:mm")
        }
    }
    /**
     * Only the calendar event is deleted here; the bean's remindTime and remindEventId are left as
     * they are.
     */
    fun deleteRemind(){
        noteBean.remindEventId?.let{eventId ->
            ECalendarReminderUtils.deleteCalendarEvent(this, eventId)
        }
    }
    private fun showSkinFunc() {
        //皮肤
        replaceFuncFragment("skin") { SkinFuncProvider(this)() }
    }
    /**
     * Removes whichever panel fragment is in fl_func_container; with none present it does nothing.
     */
    fun hideFunc(){
        val funcFragment: Fragment?=  supportFragmentManager.findFragmentById(R.id.fl_func_container)
        if (funcFragment!=null){
            supportFragmentManager.beginTransaction().remove(funcFragment).commit()//隐藏
        }
    }

    //保存界面状态
    override fun onSaveInstanceState(outState: Bundle) {
        // The editor holds the live content, so it is copied into the bean before the bean is
        // parcelled.
        noteBean.content = editor.getEditContent()
        outState.putParcelable(STATE_KEY_NOTE, noteBean)
        outState.putParcelable(STATE_KEY_IMAGE, imageUri)
        super.onSaveInstanceState(outState)
    }

    private fun replaceFuncFragment(tag: String, factory: () -> Fragment) {
        // The keyboard is hidden first so the panel takes its place. The keyboard observer acts
        // only on a height above 0, so hiding it does not remove the new fragment.
        KeyboardUtils.hideSoftInput(editor)
        val fragment = factory()
        supportFragmentManager.beginTransaction().replace(R.id.fl_func_container, fragment, tag).commit()
    }

    /**
     * With no typed title, the loop walks the content in order. The first non-empty text block
     * becomes the title and ends the loop, while a non-text block sets "无标题笔记", which a later text
     * block can still replace. For example, [image, "hi"] gives "hi", and ["", image] gives
     * "无标题笔记".
     */
    fun saveNote() {
        val noteTitle = findViewById<EditText>(R.id.tv_note_title).text.toString()
        noteBean.title = noteTitle
        noteBean.content = editor.getEditContent()

        if (noteBean.title.isEmpty()) {
            for (bean in noteBean.content) {
                if (bean.getAttachMentType() == "text") {

                    if (!bean.getEditTextStr().isNullOrEmpty()) {
                        noteBean.title = bean.getEditTextStr()!!
                        break
                    }

                } else {
                    noteBean.title = "无标题笔记"
                }
            }
        }
        // Plain text for the bean: only text blocks count, joined by newlines, so blocks "a" and
        // "b" give "a\nb".
        noteBean.contentText = noteBean.content.filter { it.getAttachMentType() == "text" }.joinToString("\n") { it.getEditTextStr() ?: "" }
        // The title stays empty only when the content has no blocks or only empty text blocks; the
        // screen then closes without saving.
        if (noteBean.title.isEmpty()) {
            finish()
            return
        }

        // Moving a note to another category clears done, star and lock. A locked note therefore
        // also differs from currentLock below and goes through changeLock.
        if (initCategoryId != noteBean.categoryId) {
            noteBean.done = false
            noteBean.star = false
            noteBean.isLock = false
        }

        // changeLock runs before saveNote. The toast is shown only when a note that was locked is
        // now unlocked.
        if (currentLock!= noteBean.isLock) {
            mViewModel.changeLock(noteBean)
            if(currentLock)ToastUtils.showLong("解锁成功，首页下拉刷新查看")
        }
        // The screen is not closed here; the saveResult observer finishes it once the save reports
        // back.
        mViewModel.saveNote(noteBean)
    }

    override fun startObserve() {

        mViewModel.saveResult.observe(this, Observer {   //保存发送观察
            finish()
        })
        // A name gets its count appended only when nameCount is above 0, for example "工作(3)";
        // otherwise the bare name is used.
        mViewModel.categories.observe(this, Observer { list ->
            categoryBeanList = list.toList()
            val names = arrayListOf<String>()
            categoryBeanList.forEach {
                names.add(if (it.nameCount > 0) "${it.name}(${it.nameCount})" else it.name)
            }
            categoryNameList = names

            // Each time the list arrives, the header, the lock visibility and the editor mode are
            // applied again for the note's current category.
            for (category in categoryBeanList)  {
                if (noteBean.categoryId == category.id) {

                    var categoryName = category.name
                    if (category.nameCount != 0) {
                        categoryName = category.name + "(" + category.nameCount + ") "
                    }

                    tv_title.text = categoryName
                    if (category.name == "待办") {
                        iv_lock.visibility = View.GONE
                    } else {
                        iv_lock.visibility = View.VISIBLE
                    }

                    when(category.name){
                        "工作"->editor.setEditText(2)
                        "待办"->editor.setEditText(3)
                        else->editor.setEditText(1)
                    }
                }
            }
        })
    }

    //警告弹窗
    override fun onBackPressed() {
        // Asks to save only in "保存" mode after an edit. The dialog's confirm action saves, and the
        // save result then finishes the screen.
        if (tv_save.text != "编辑" && isEdit) {
            ConfirmDialog.show(this) { saveNote() }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The editor is released, and a recording still running is stopped and its timer
        // cancelled.
        editor!!.release()
        // A recording left open goes with the screen.
        stopTimer()
        audioRecorder?.canel()
        // The dismiss listener is cleared first, so dismissing here does not read wavPath or add
        // audio to the released editor.
        audioPop?.setOnDismissListener(null)
        audioPop?.dismiss()
    }

    //录音弹窗
    @SuppressLint("SetTextI18n")
    fun showAudioPopup() {
        val mPopupWindowView = LayoutInflater.from(this@ENewNoteActivity).inflate(R.layout.popup_audio_record, null)
        // A full-screen, non-focusable popup; recording and the timer begin as soon as it is
        // built, before it is shown.
        val mPop = PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false)
        audioPop = mPop
        // The recording's file name comes from the current time in milliseconds, so each recording
        // gets a fresh name.
        audioRecorder!!.createDefaultAudio(System.currentTimeMillis().toString())
        audioRecorder!!.startRecord(object : RecordStreamListener {
            override fun recordOfByte(data: ByteArray, begin: Int, end: Int) {
            }
        })
        // Counters are reset before the timer starts, so each recording is timed from 00:00:00.
        mHour = 0; mMin = 0; mSecond = 0
        startTimer()
        tv_time = mPopupWindowView.findViewById(R.id.tv_record_time) as TextView
        val layout = mPopupWindowView.findViewById(R.id.ll_close) as LinearLayout
        // Close stops the recorder and the timer, then dismisses the popup, which triggers the
        // listener below that inserts the audio.
        layout.setOnClickListener {
            audioRecorder!!.stopRecord()
            stopTimer()
            mPop.dismiss()
        }

        mPop.setOnDismissListener {
            // An empty wavPath produces a toast and nothing is inserted.
            audioPath = audioRecorder!!.wavPath
            if (audioPath.isNullOrEmpty()) {
                ToastUtils.showLong("音频合成失败")
                return@setOnDismissListener
            }
            // The display name is the last path segment up to its first dot, so "/x/rec.wav"
            // becomes "rec".
            val listPath = audioPath.split("/")
            val listName = listPath[listPath.size - 1].split(".")
            // MediaPlayer is prepared only to read the duration in milliseconds, and is released
            // straight away.
            val player = MediaPlayer()
            player.setDataSource(audioPath)
            player.prepare()
            val duration = player.duration
            player.release()

            editor.addAudio(EAudioData(audioPath, duration, listName[0]))

        }
        mPop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    //录音计时
    fun startTimer() {
        // An existing Timer and task are reused; after stopTimer both are null, so new ones are
        // built.
        if (mTimer == null) {
            mTimer = Timer()
        }
        if (mTimerTask == null) {
            mTimerTask = object : TimerTask() {
                override fun run() {
                    val msg = Message.obtain()
                    msg.obj = computeTime()
                    startTimehandler.sendMessage(msg)
                }
            }
        }

        if (mTimer != null && mTimerTask != null)
            // The first tick comes after a second, then one runs each second.
            mTimer!!.schedule(mTimerTask!!, 1000, 1000)
    }
    fun stopTimer() {//停止
        mTimer?.cancel()
        mTimer = null

        mTimerTask?.cancel()
        mTimerTask = null
    }
    /**
     * Runs on the timer thread. It increments first and then formats HH:MM:SS with zero padding.
     * For example, at 0:59:59 the next call carries 60 seconds into a minute and 60 minutes into
     * an hour, which gives "01:00:00".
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
        var time: String = mHour.toString()
        if (time.length == 1) time = "0" + time
        time = "$time:"
        if (mMin.toString().length == 1) time = "${time}0$mMin"
        else time = "$time$mMin"
        if (mSecond.toString().length == 1) time = "$time:0$mSecond"
        else time = "$time:$mSecond"
        return time
    }
    /*
    * 功能Item
    * */
    class NoteFuncAdapter(data: List<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_note_func, data.toMutableList()) {

        /**
         * -1 means no icon is selected. The setter refreshes both the old row and the new row so
         * that only one row shows as selected.
         */
        var selectedPosition = -1
            set(value) {
                val position = field
                field = value
                if (position != -1) notifyItemChanged(position)  //之前选中的
                if (value != -1) notifyItemChanged(value) //改变选中状态
            }

        override fun convert(holder: BaseViewHolder, item: Int) {
            // The selected state is compared with the holder's current adapter position, so rows
            // redrawn after a change pick up the highlight.
            holder.setImageResource(R.id.iv_func, item)
            // 是否选中
            ViewHolderHelper.update(holder, R.id.iv_func, selectedPosition == holder.adapterPosition)
        }
    }



    override fun setLayoutId() = R.layout.activity_new_note

    override fun initVM(): NoteViewModel = getViewModel()

    /**
     * Passed to RxPermissions by the recording, album and camera requests.
     */
    val recordPermissions =   arrayOf(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE );

    val storagePermissions =   arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    val cameraPermissions =   arrayOf(Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)

    //拍照
    @SuppressLint("CheckResult")
    private fun checkRequestCameraPermission() {
        val rxPermission = RxPermissions(this)
        rxPermission
                .requestEachCombined(*cameraPermissions)
                .subscribe { permission ->
                    if (permission.granted) {
                        gotoImageCapture()
                    } else {
                        ToastUtils.showLong("请在权限设置中打开相机权限")
                    }
                }
    }

    //拍照
    private fun gotoImageCapture() {
        i=1
        val uri: Uri
        val cameraIntent = Intent("android.media.action.IMAGE_CAPTURE")
        //下面这句指定调用相机拍照后的照片存储的路径
        val sdcard = Environment.getExternalStorageDirectory().toString()
        // Photos are written into a folder on external storage, which is created when missing.
        val path = sdcard + File.separator + "/mrbwl"
        file = File(path)
        if (!file!!.exists()) {
            file!!.mkdirs()
        }
        // Each photo file is named after the current time in milliseconds with a .png extension.
        file = File(file, System.currentTimeMillis().toString() + ".png")
        imageUri = Uri.fromFile(file)
        // From Android N on, the camera gets a FileProvider content URI and write permission.
        // Earlier versions get the plain file URI. Either way imageUri stays a file URI, so its
        // path points at the photo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            uri = FileProvider.getUriForFile(this, "com.valnoto.memorandum.everyday.fileprovider", file!!)
        } else {
            uri = imageUri!!
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)  // 动态指定拍照后照片的存储路径
        startActivityForResult(cameraIntent, REQ_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode==REQ_PAINT){
            //签名
            if (resultCode== Activity.RESULT_OK && data!=null){
                // The paint screen returns its File under "RESULT_FILE".
                editor.insertFile(data.getSerializableExtra("RESULT_FILE") as File)
            }
        }else if(requestCode==REQ_CAPTURE){
            //拍照
            if (resultCode == Activity.RESULT_OK) {
                // The helper's file is tried first; if it does not exist, the raw URI path is
                // used.
                val path = imageUri!!.path
                var file: File = EUploadingImageUtils.getFileByPath(this, path)

                if (file.exists().not()) {
                    file =File(path)
                }
                editor.insertFile(file)
            }
        } else if ( requestCode == REQ_PICTURE){
            //系统相册
            if (data!=null){
                // The album screen must supply "picList"; when that extra is missing, an exception
                // is thrown.
                val picList = data.getStringArrayListExtra("picList")
                    ?: throw NullPointerException("null cannot be cast to non-null type java.util.ArrayList<kotlin.String>")

                for (picPath in picList) {
                    // Each picture is downscaled, rotated when readPictureDegree reports a nonzero
                    // angle, saved as a new JPEG and inserted. A picture whose bitmap or saved
                    // file is null is skipped.
                    var bitmap = EUploadingImageUtils.getSmallBitmap(this, picPath)
                    val mBaseDegree = EUploadingImageUtils.readPictureDegree(picPath)
                    if (mBaseDegree != 0) bitmap = EUploadingImageUtils.rotateBitmap(bitmap, mBaseDegree)
                    if (bitmap != null) {
                        val file: File?=EImageSaver.saveBitmap(bitmap,  "capture_${System.currentTimeMillis()}.jpg")
                        if (file != null) {
                            editor.insertFile(file)
                        }
                    }
                }
            }
        }
    }
}
