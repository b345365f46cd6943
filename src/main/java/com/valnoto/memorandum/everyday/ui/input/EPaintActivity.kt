/*
 * Runs a drawing screen where the user switches between brush, rubber and colour panels, sizes the
 * strokes with seek bars, picks a palette colour and can load a gallery image as a background.
 * Each tool button sets the mode on paint_view and calls resetSelected, so the highlighted icon
 * and the visible panel always match. Saving renders fl_paint to a PNG and returns the saver's
 * result to the caller under RESULT_FILE.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.view.drawToBitmap
import com.bumptech.glide.Glide
import app.ui.core.widget.dialog.DialogHelper
import com.common.ui.widget.util.EImageSaver
import lib.ui.widget.common.adapter.ColorAdapter
import lib.ui.widget.common.ext.onProgressChanged
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.base.BaseActivity
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import kotlinx.android.synthetic.main.activity_paint.*

class EPaintActivity : BaseActivity() {

    companion object {
        /**
         * Extra key under which the saved image's result is returned to the calling activity.
         */
        const val RESULT_FILE = "RESULT_FILE"
        /**
         * Request code for the gallery pick; onActivityResult uses it to recognise that result.
         */
        const val REQ_PICK_IMAGE = 10245
    }

    // Highlights the chosen tool (0 brush, 1 rubber, 2 color) and shows only its options panel
    private fun resetSelected(i: Int) {
        listOf(iv_brush, iv_rubber, iv_color).forEachIndexed { index, imageView ->
            imageView.isSelected = index == i
        }
        listOf(layout_brush, layout_rubber, rv_paint_color).forEachIndexed { index, viewGroup ->
            viewGroup.visibility = if (index == i) View.VISIBLE else View.GONE
        }
    }

    // Each hex string is parsed into an ARGB int once, when the activity is constructed.
    @JvmField
    val colorList = listOf(
            "#787878", "#E93323", "#FFD0D8", "#AD5CCE", "#7969E7", "#468EF7", "#5DCBCF", "#75FBFD", "#E5FEFF",
            "#8E71D5", "#B9EDEE", "#F2FFFF", "#CA7592", "#EA8958", "#ED6C53", "#F9F9D7", "#80CBAC", "#6E95E3",
            "#0000C4", "#8519CC", "#8E39C4", "#EA3895", "#EC71B2", "#EF8658", "#75DECF", "#A1FC4E", "#97CDF1",
            "#420879", "#D4A2D8", "#EEE797", "#EA5629", "#E287EC", "#75FA8D", "#F5D447", "#FEFADD", "#EF9037",
            "#EFA480", "#696969", "#F4B9C2", "#FFFE55")
            .map { Color.parseColor(it) }

    override fun setLayoutId() = R.layout.activity_paint

    override fun initView(savedInstanceState: Bundle?) {
        EStatusBarUtil.setPaddingSmart(this, rl_title)
        tv_save.setOnClickListener {
            val intent = Intent()
            // Renders fl_paint as it is drawn on screen. The timestamp in the file name gives each
            // save its own name.
            intent.putExtra(RESULT_FILE, EImageSaver.saveBitmap(fl_paint.drawToBitmap(), "paint_${System.currentTimeMillis()}.png"))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        iv_back.setOnClickListener { finish() }
        iv_next.setOnClickListener { paint_view.redo() }
        iv_previous.setOnClickListener { paint_view.undo() }
        iv_delete.setOnClickListener {
            // The canvas is cleared only when the user confirms in the dialog.
            DialogHelper.show(this) {
                setMessage("是否删除画板全部内容")
                setPositiveAction { paint_view.clear() }
            }
        }

        iv_brush.setOnClickListener {
            paint_view.useBrush()
            resetSelected(0)
        }
        iv_rubber.setOnClickListener {
            paint_view.useRubber()
            resetSelected(1)
        }
        iv_color.setOnClickListener {
            // Switches back to brush mode so that a newly picked colour is applied to drawing, not
            // to the rubber.
            paint_view.useBrush()
            resetSelected(2)
        }

        // Progress 0..28 maps to a stroke width of 2..30 through 10 - 8 + progress.
        sb_brush_stroke.max = 28
        sb_brush_stroke.onProgressChanged { _, progress: Int, _ ->
            paint_view.setBrushStrokeWidth(10 - 8 + progress.toFloat())
            brush_demo.setShapeHeight(10 - 8 + progress.toFloat())
        }
        // Setting the progress after the listener is attached starts the brush at a width of 14 (2
        // + 12).
        sb_brush_stroke.progress = 12

        sb_rubber_stroke.max = 30
        // Progress 0..30 maps to a rubber width of 10..40. The demo shape is sized to that value
        // in both width and height.
        sb_rubber_stroke.onProgressChanged { _, progress: Int, _ ->
            paint_view.setRubberStoreWith(12 - 2 + progress.toFloat())
            rubber_demo.setShapeHeight(12 - 2 + progress.toFloat())
            rubber_demo.setShapeWidth(12 - 2 + progress.toFloat())
        }
        sb_rubber_stroke.progress = 0

        val colorAdapter = ColorAdapter(colorList)
        // The adapter marks the tapped colour as selected, and the same colour is applied to the
        // brush.
        colorAdapter.setOnItemClickListener { _, _, position ->
            colorAdapter.setSelectedColor(colorAdapter.getItem(position))
            paint_view.setBrushColor(colorAdapter.getItem(position))
        }
        rv_paint_color.adapter = colorAdapter

        iv_photo.setOnClickListener {
            // onActivityResult checks REQ_PICK_IMAGE.
            startActivityForResult(Intent(Intent.ACTION_PICK).apply { type = "image/*" }, REQ_PICK_IMAGE)
        }

        // The brush is highlighted only on a fresh start, not when the activity is re-created from
        // saved state.
        if (savedInstanceState == null) resetSelected(0)
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing result intent is ignored.
        if (requestCode == REQ_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // Loads the picked image's Uri into iv_background, center-cropped to fill it.
            Glide.with(iv_background)
                    .load(data.data)
                    .centerCrop()
                    .into(iv_background)
        }
    }
}
