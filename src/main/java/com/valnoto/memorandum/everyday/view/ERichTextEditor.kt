package com.valnoto.memorandum.everyday.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.bumptech.glide.Glide
import com.valnoto.memorandum.everyday.ebean.EAudioData
import notebook.app.edit.edit.EditData
import notebook.app.edit.edit.extensions.editData
import java.io.File

/**
 * The note body as a column of blocks, each view keeping its EditData: text blocks (one per line, each
 * with its own colour and size; Enter starts a new one, Delete at the start of one joins it to the block
 * above), pictures and audio clips, inserted below the line being edited.
 */
class ERichTextEditor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    private val allLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private lateinit var lastFocusEdit: EditText
    private var onTextCountListener: ((Int) -> Unit)? = null
    private var hint = "请输入内容"
    private val padding = (4 * resources.displayMetrics.density).toInt()

    init {
        isFillViewport = true
        addView(allLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // A tap below the last block goes on typing in the last text block.
        allLayout.setOnClickListener { textBlocks().last().requestFocus() }
        setContent(null)
    }

    /** The data of the text block being edited (the last one that had the focus). */
    val focusEditData: EditData get() = lastFocusEdit.editData

    fun setOnTextCountListener(listener: (Int) -> Unit) {
        onTextCountListener = listener
    }

    /** 1 plain note, 2 a "工作" note, 3 a "待办" note: the hint of the first line tells what to write. */
    fun setEditText(mode: Int) {
        hint = when (mode) {
            2 -> "请输入工作内容"
            3 -> "请输入待办事项"
            else -> "请输入内容"
        }
        textBlocks().firstOrNull()?.hint = hint
    }

    fun setContent(content: List<EditData>?) {
        release()
        allLayout.removeAllViews()
        content?.forEach { addBlock(allLayout.childCount, it) }
        if (content.isNullOrEmpty() || content.last().attachMentType != EditData.TYPE_TEXT) {
            addBlock(allLayout.childCount, EditData())
        }
        textBlocks().first().hint = hint
        lastFocusEdit = textBlocks().first()
        notifyCount()
    }

    /** The blocks in order, without empty lines. */
    fun getEditContent(): ArrayList<EditData> = allLayout.children()
        .map { it.editData }
        .filterTo(ArrayList()) { it.attachMentType != EditData.TYPE_TEXT || !it.editTextStr.isNullOrEmpty() }

    fun setTextColor(color: Int) {
        lastFocusEdit.editData.textColor = color
        lastFocusEdit.setTextColor(color)
    }

    fun setTextSize(size: Float) {
        lastFocusEdit.editData.textSize = size
        lastFocusEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /** A picture block (a photo, an album copy or a signature) below the line being edited. */
    fun insertFile(file: File) = insertBlock(EditData(EditData.TYPE_IMAGE, file.absolutePath))

    fun addAudio(audio: EAudioData) = insertBlock(EditData(EditData.TYPE_AUDIO, audio.path).apply {
        duration = audio.duration
        displayName = audio.displayName
    })

    fun insertAudio(audio: EAudioData) = addAudio(audio)

    /** Stops the players of the audio blocks. */
    fun release() {
        allLayout.children().filterIsInstance<ENoteAudioLayout>().forEach { it.releasePlayer() }
    }

    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    private fun textBlocks() = allLayout.children().filterIsInstance<EditText>()

    /** The text after the cursor moves to a new line below the inserted block. */
    private fun insertBlock(data: EditData) {
        val edit = lastFocusEdit
        val text = edit.text.toString()
        val cursor = edit.selectionStart.coerceIn(0, text.length)
        edit.setText(text.substring(0, cursor))
        val index = allLayout.indexOfChild(edit) + 1
        addBlock(index, data)
        addBlock(index + 1, EditData().apply {
            editTextStr = text.substring(cursor)
            textColor = edit.editData.textColor
            textSize = edit.editData.textSize
        }).requestFocus()
        notifyCount()
    }

    private fun addBlock(index: Int, data: EditData): View {
        val view = when (data.attachMentType) {
            EditData.TYPE_IMAGE -> ImageView(context).apply {
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_START
                setPadding(0, padding, 0, padding)
                Glide.with(this).load(File(data.filePath)).into(this)
            }
            EditData.TYPE_AUDIO -> ENoteAudioLayout(context).apply { setPadding(0, padding, 0, padding) }
            else -> createEditText(data)
        }
        view.editData = data
        allLayout.addView(view, index, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        if (view is ENoteAudioLayout) view.setupAudio(data.filePath)
        return view
    }

    private fun createEditText(data: EditData) = EditText(context).apply {
        background = null
        isSaveEnabled = false
        setPadding(0, padding, 0, padding)
        setText(data.editTextStr)
        setTextColor(data.textColor)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, data.textSize)
        setOnFocusChangeListener { v, hasFocus -> if (hasFocus) lastFocusEdit = v as EditText }
        setOnKeyListener { v, keyCode, event -> keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && joinUp(v as EditText) }
        val edit = this
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                val newline = text.indexOf('\n')
                if (newline >= 0) {
                    // A new line becomes a new text block with the same colour and size.
                    edit.setText(text.substring(0, newline))
                    val next = addBlock(allLayout.indexOfChild(edit) + 1, EditData().apply {
                        textColor = edit.editData.textColor
                        textSize = edit.editData.textSize
                    }) as EditText
                    next.setText(text.substring(newline + 1))
                    next.requestFocus()
                    next.setSelection(0)
                    return
                }
                edit.editData.editTextStr = text
                notifyCount()
            }
        })
    }

    /** Delete at the start of a line: the line joins the text above, or the picture/audio above goes. */
    private fun joinUp(edit: EditText): Boolean {
        val index = allLayout.indexOfChild(edit)
        if (edit.selectionStart != 0 || edit.selectionEnd != 0 || index == 0) return false
        val above = allLayout.getChildAt(index - 1)
        if (above is EditText) {
            val length = above.length()
            allLayout.removeView(edit)
            above.append(edit.text)
            above.requestFocus()
            above.setSelection(length)
        } else {
            (above as? ENoteAudioLayout)?.releasePlayer()
            allLayout.removeView(above)
        }
        notifyCount()
        return true
    }

    private fun notifyCount() {
        onTextCountListener?.invoke(textBlocks().sumOf { it.length() })
    }
}
