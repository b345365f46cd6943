/*
 * Lets the user pick up to nine images stored on the device, grouped by album, and hands their
 * paths back to the calling screen. initView builds a four-column grid and then calls
 * getSystemPhotoList, which queries MediaStore, keeps existing jpg, png, jpeg and bmp files,
 * groups them by bucket name and shows the first album. picList holds the paths of the album on
 * screen, and the grid, the full-screen pager popup and MyAdapter all index into it by the same
 * position. The selection lives in choosePictureList, keyed by path, so it survives album
 * switches. setChooseCount mirrors that selection into the complete button, whose text decides
 * whether finishing is allowed.
 */
package com.valnoto.memorandum.everyday.ui.home

import android.annotation.SuppressLint
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.EPicBean
import com.valnoto.memorandum.everyday.ui.base.BaseActivity
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.common.ui.view.adapter.PictureAdapter
import com.common.ui.view.popup.SingleSelectPopup
import kotlinx.android.synthetic.main.e_activity_picture.*
import java.io.File
import java.util.Locale

class EPictureActivity : BaseActivity(){

    /**
     * Created in initView before getSystemPhotoList runs; every later use dereferences it with !!.
     */
    var pictureAdapter: PictureAdapter? = null
    /**
     * Read once in initView from SPUtils key "isNight"; it only chooses which arrow icons the
     * album dropdown shows.
     */
    var isNight = false
    /**
     * Used below as the result code passed to setResult, not as a request code.
     */
    val REQ_PICTURE = ENewNoteActivity.REQ_PICTURE  //选择图片请求码


    /**
     * Built on first use, so the dropdown is created only when the album name is first tapped.
     */
    val singleSelectPopup by lazy { SingleSelectPopup(this) }     //窗口

    /**
     * Paths of the album currently shown; a grid position, a pager page and a picList index all
     * refer to the same image.
     */
    var picList: MutableList<String> = mutableListOf()
    /**
     * Selected paths; only the keys matter (values are always true), and the size is capped at 9
     * by both toggle handlers.
     */
    val choosePictureList: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Every qualifying image on the device as an album-name and path pair, in cursor order; album
     * switches filter this list.
     */
    var picInfoList: MutableList<EPicBean> = mutableListOf()
    /**
     * Distinct album names in first-seen order; index 0 is the album shown after loading.
     */
    var photoNameList: MutableList<String> = mutableListOf()

    /**
     * Rebuilds all three lists from MediaStore and returns every qualifying path across all
     * albums, or null when the query returns no cursor or no rows. In that null case picList stays
     * empty, the grid keeps showing its empty view and tv_photo_name is left unchanged.
     */
    @SuppressLint("Recycle", "SuspiciousIndentation")
    fun getSystemPhotoList(): List<String>? {
        picList.clear()
        photoNameList.clear()
        picInfoList.clear()

        // Collects paths from every album, unlike picList, which is limited to one album.
        val currentList = java.util.ArrayList<String>()
        val mImageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cursor: Cursor? = contentResolver.query(
            mImageUri, arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DISPLAY_NAME
            ), null, null,
            null
        ) //根据是否是图片去查找
        // Projection indexes used below: 2 is DATA (the file path) and 3 is BUCKET_DISPLAY_NAME
        // (the album name).
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path: String = cursor.getString(2)
                var photoName = cursor.getString(3)
                // Images with no bucket name are grouped under the fixed name "相机".
                if (photoName == null || photoName.isEmpty()) {
                    photoName="相机"
                } else {
                    photoName = cursor.getString(3)
                }
                // Takes the text after the last dot, so "/dcim/IMG_1.JPG" gives "JPG", which
                // lowercases to "jpg" and passes. A path with no dot yields the whole path, which
                // then fails the check.
                val extension: String = path.substring(path.lastIndexOf(".") + 1, path.length)
                if (extension.lowercase(Locale.getDefault()) == "jpg" || extension.lowercase(Locale.getDefault()) == "png" ||
                            extension.lowercase(Locale.getDefault()) == "jpeg" || extension.lowercase(Locale.getDefault()) == "bmp") {
                    val file = File(path)
                    // The DATA path can point to a file that no longer exists; such rows are
                    // skipped so the grid never tries to load a missing file.
                    if (file.exists()) {
                        currentList.add(path)
                        picInfoList.add(EPicBean(photoName,path))
                    }
                }
            }
            // Re-adds the beans in their original order while collecting each album name once; for
            // example names A, B, A give photoNameList [A, B].
            val list = picInfoList.toList()
            picInfoList.clear()
            for (bean in list){
                picInfoList.add(bean)
                if(!photoNameList.contains(bean.photoName))
                photoNameList.add(bean.photoName!!)
            }

            // Only reached when the cursor had rows but none qualified; it gives the label at
            // index 0 something to show.
            if(photoNameList.size==0){
                photoNameList.add("Camera")
            }
            tv_photo_name.setText(photoNameList[0])
            for(bean in picInfoList) {
                if(photoNameList[0]==bean.photoName){
                    picList.add(bean.path)
                }
            }
            // Replaces the adapter data with picList, then forces a full redraw.
            pictureAdapter!!.setNewInstance(picList)
            pictureAdapter!!.notifyDataSetChanged()
            cursor.close()
            return currentList
        }
        // Closes the cursor on the empty-result path as well; the success path closed it before
        // returning.
        cursor?.close()
        return null
    }

    override fun initData() {

        iv_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })

        tv_cancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        
        // The button's text doubles as the state flag: setChooseCount sets it to "请选择" exactly
        // when nothing is selected.
        tv_complete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(tv_complete.text.equals("请选择")){
                    ToastUtils.showLong("请先选择图片")
                }else{
                    showProgressDialog(R.string.e_loading)
                    val list = java.util.ArrayList<String>()
                    // Map iteration order sets the order of the returned paths, not the order in
                    // which the pictures were tapped.
                    for (entry in choosePictureList.entries) {
                        list.add(entry.key)
                    }
                    intent.putExtra("picList",list)
                    // Writes the extra into the intent that started this screen and returns it as
                    // the result data.
                    setResult(REQ_PICTURE,intent)
                    dismissProgressDialog()
                    finish()
                }
            }

        })


        tv_photo_name.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Ignores taps while the dropdown is open; the listeners are re-registered on
                // every open.
                if(!singleSelectPopup.isShowing) {
                    if (isNight) {
                        iv_arrows.setImageResource(R.mipmap.e_bg_arrows)
                    } else {
                        iv_arrows.setImageResource(R.mipmap.e_bg_arrows_up)
                    }
                    singleSelectPopup.setItems(photoNameList)
                    // The callback receives an index into photoNameList; it rebuilds picList for
                    // that album but leaves choosePictureList alone, so picks from other albums
                    // still count.
                    singleSelectPopup.setOnItemSelected {
                        tv_photo_name.setText(photoNameList[it])
                        picList.clear()
                        // Compares the CharSequence from the TextView with the stored name, so the
                        // album is found by its displayed label.
                        for(bean in picInfoList) {
                            if(tv_photo_name.text==bean.photoName){
                                picList.add(bean.path)
                            }
                        }
                        pictureAdapter!!.setNewInstance(picList)
                        pictureAdapter!!.notifyDataSetChanged()
                        setChooseCount()
                    }
                    // Restores the down arrow when the dropdown closes for any reason, whether an
                    // item was picked or the user tapped outside.
                    singleSelectPopup.setOnDismissListener(
                        object : PopupWindow.OnDismissListener {
                            override fun onDismiss() {
                                if (isNight) {
                                    iv_arrows.setImageResource(R.mipmap.e_bg_arrows_down_night)
                                } else {
                                    iv_arrows.setImageResource(R.mipmap.e_bg_arrows_down)
                                }
                            }
                        })
                    singleSelectPopup.showAsDropDown(tv_photo_name)
                }
            }

        })

        // Both child views must be registered, or onItemChildClick never fires for them.
        pictureAdapter!!.addChildClickViewIds(R.id.iv_choose_state)
        pictureAdapter!!.addChildClickViewIds(R.id.iv_pic_image)
        pictureAdapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.iv_choose_state -> {
                        // Tapping a selected image always deselects it; selecting a new one is
                        // refused once 9 are chosen, for example when a tenth is tapped.
                        if (choosePictureList.containsKey(picList[position])) {
                            pictureAdapter!!.setChecked(picList[position], false)
                            choosePictureList.remove(picList[position])
                            pictureAdapter!!.notifyItemChanged(position)
                        } else if (choosePictureList.size < 9) {
                            choosePictureList[picList[position]] = true
                            pictureAdapter!!.setChecked(picList[position], true)
                            pictureAdapter!!.notifyItemChanged(position)
                        } else {
                            ToastUtils.showLong("最多选择9张图片")
                        }
                    }
                    R.id.iv_pic_image -> {
                        // Opens the pager at the grid position, which works because both read
                        // picList.
                        showPicPopup(position)
                    }
                }
                // Runs after every child click, including preview taps, so the counter always
                // matches the map.
                setChooseCount()
            }

            })
    }

    override fun initView(savedInstanceState: Bundle?) {
        EStatusBarUtil.setPaddingSmart(this, ll)
        isNight = SPUtils.getInstance().getBoolean("isNight", false)
        // A second column argument would change the grid density; positions stay picList indexes
        // either way.
        val gridLayoutManager=GridLayoutManager(this,4) //设置为一个4列的纵向网格布局
        rv_pic.layoutManager=gridLayoutManager
        // getSystemPhotoList dereferences pictureAdapter with !!, so the adapter must be created
        // before it is called.
        pictureAdapter=PictureAdapter()
        rv_pic.adapter=pictureAdapter
        // Inflated without a parent, so the adapter shows this view while picList is empty.
        val view = LayoutInflater.from(this).inflate(R.layout.e_layout_picture_item,null)
        pictureAdapter!!.setEmptyView(view)
        // The returned list of all paths is not used here; the method fills the UI itself.
        getSystemPhotoList()
    }

    override fun setLayoutId(): Int {
        return R.layout.e_activity_picture
    }

    /**
     * Syncs the complete button and the counter with the selection size, for example 3 selected
     * gives "已完成" and a visible "3".
     */
    fun setChooseCount(){
        if(!choosePictureList.isEmpty()){
            tv_complete.setText("已完成")
            tv_complete.setTextColor(resources.getColor(R.color.e_theme_day))
            tv_pic_count.visibility=View.VISIBLE
            tv_pic_count.setText("${choosePictureList.size}")
        }else{
            tv_complete.setText("请选择")
            tv_complete.setTextColor(resources.getColor(R.color.e_theme_color))
            tv_pic_count.visibility=View.INVISIBLE
            tv_pic_count.setText("0")
        }
    }

    /**
     * Shows a full-screen, non-focusable preview of picList starting at position, with its own
     * select toggle, counter and complete button that write to the same choosePictureList as the
     * grid.
     */
    fun showPicPopup(position: Int){
        val view = LayoutInflater.from(this).inflate(R.layout.e_layout_picture, null)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, false)
        val closeView = view.findViewById<ImageView>(R.id.ivClose)
        val ivChooseState = view.findViewById<ImageView>(R.id.iv_choose_state)
        val pager = view.findViewById<ViewPager>(R.id.pager)
        val tvComplete = view.findViewById<TextView>(R.id.tv_complete)
        val tvPicCount = view.findViewById<TextView>(R.id.tv_pic_count)

        // The adapter must be set before currentItem, or the page jump has no pages to move to.
        pager.adapter=MyAdapter()
        pager.currentItem=position
        if(choosePictureList.containsKey(picList[position])){
            ivChooseState.setImageResource(R.mipmap.e_bg_selet) //已被选中
        }else{
            ivChooseState.setImageResource(R.mipmap.e_bg_unselet) //未选中
        }

        // The popup's complete button and counter start as the grid's show the current choice.
        tvComplete.text = tv_complete.text
        tvComplete.setTextColor(tv_complete.textColors)
        tvPicCount.text = tv_pic_count.text
        tvPicCount.visibility = tv_pic_count.visibility

        closeView.setOnClickListener {
            popupWindow.dismiss()
        }
        // Does the same as the activity's complete button, and also dismisses the popup before
        // finishing.
        tvComplete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(tvComplete.text.equals("请选择")){
                    ToastUtils.showLong("请先选择图片")
                }else{
                    showProgressDialog(R.string.e_loading)
                    val list = java.util.ArrayList<String>()
                    for (entry in choosePictureList.entries) {
                        list.add(entry.key)
                    }
                    intent.putExtra("picList",list)
                    setResult(REQ_PICTURE,intent)
                    dismissProgressDialog()
                    popupWindow.dismiss()
                finish()
                }
            }

        })

        ivChooseState.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Reads the page the user has swiped to, not the position the popup opened at.
                val path = picList[pager.currentItem]
                if (choosePictureList.containsKey(path)) {
                    choosePictureList.remove(path)
                    pictureAdapter!!.setChecked(path,false)
                    ivChooseState.setImageResource(R.mipmap.e_bg_unselet) //未选中
                }else if (choosePictureList.size < 9) {
                    choosePictureList[path] =true
                    pictureAdapter!!.setChecked(path,true)
                    ivChooseState.setImageResource(R.mipmap.e_bg_selet)
                }else{
                    ToastUtils.showLong("最多选择9张图片")
                }
                // The pager index equals the grid index, so the matching grid cell redraws its
                // check state.
                pictureAdapter!!.notifyItemChanged(pager.currentItem)
                setChooseCount()
                // Repeats setChooseCount for the popup's own views, which are separate copies of
                // the grid's controls.
                if(!choosePictureList.isEmpty()){
                    tvComplete.setText("已完成")
                    tvComplete.setTextColor(resources.getColor(R.color.e_theme_day))
                    tvPicCount.visibility=View.VISIBLE
                    tvPicCount.setText("${choosePictureList.size}")
                }else{
                    tvComplete.setText("请选择")
                    tvComplete.setTextColor(resources.getColor(R.color.e_theme_color))
                    tvPicCount.visibility=View.INVISIBLE
                    tvPicCount.setText("0")
                }
            }

        })
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            // Refreshes the toggle icon for the newly shown image, since each page can differ in
            // selection state.
            override fun onPageSelected(position: Int) {
                if(choosePictureList.containsKey(picList[position])){
                    ivChooseState.setImageResource(R.mipmap.e_bg_selet) //已被选中
                }else{
                    ivChooseState.setImageResource(R.mipmap.e_bg_unselet) //未选中
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        popupWindow.showAtLocation(view,Gravity.CENTER,0,0)
    }

    /**
     * Pages over picList, creating one ImageView per page and destroying it when the pager drops
     * the page.
     */
    inner class MyAdapter:PagerAdapter(){
            override fun getCount(): Int {
                return picList.size
            }

            /**
             * Valid because instantiateItem returns the page view itself as its key object.
             */
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            /**
             * Each page gets a fresh ImageView that Glide fills from the file path, shown centred
             * and scaled down only if it is larger than the view.
             */
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView=ImageView(this@EPictureActivity)
                imageView.layoutParams=ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                Glide.with(this@EPictureActivity).load(picList[position]).into(imageView)
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                container.addView(imageView)  //将该imageView对象添加到ViewPager控件对应的ViewGroup容器当中
                return imageView
            }

            /**
             * Removes the view that instantiateItem added, so pages the pager has released do not
             * pile up in the container.
             */
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
}
