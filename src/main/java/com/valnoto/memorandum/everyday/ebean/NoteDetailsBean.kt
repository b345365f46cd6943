/*
 * Holds one note and moves it between screens as a Parcelable. writeToParcel writes the fields in
 * constructor order, and CREATOR reads them back positionally, so both must change together.
 */
package com.valnoto.memorandum.everyday.ebean

import android.os.Parcel
import android.os.Parcelable
import notebook.app.edit.edit.EditData

/**
 * One note. id 0 means not saved yet; content holds the editor blocks; isRecycle marks a note in the
 * recycle bin. Equality is identity: the lists remove and redraw the very instance they were given.
 */
class NoteDetailsBean(
    var id: Long = 0,
    var createTime: Long = System.currentTimeMillis(),
    var categoryId: Long = 1,
    var title: String = "",
    var content: List<EditData> = emptyList(),
    var contentText: String = "",
    var isLock: Boolean = false,
    var done: Boolean = false,
    var star: Boolean = false,
    var remindTime: Long? = null,
    var remindEventId: Long? = null,
    var wallpaper: String? = null,
    var tagName: String? = null,
    var tagColor: Int? = null,
    var isRecycle: Boolean = false
) : Parcelable {

    /**
     * A read-only alias of done.
     */
    val isDone: Boolean get() = done

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(createTime)
        dest.writeLong(categoryId)
        dest.writeString(title)
        // Written as a typed list and rebuilt through EditData.CREATOR on read.
        dest.writeTypedList(content)
        dest.writeString(contentText)
        // Booleans go over as 1 or 0 and are read back by comparing with 1.
        dest.writeInt(if (isLock) 1 else 0)
        dest.writeInt(if (done) 1 else 0)
        dest.writeInt(if (star) 1 else 0)
        // writeValue keeps null: a note without a reminder reads back with remindTime null, not 0.
        dest.writeValue(remindTime)
        dest.writeValue(remindEventId)
        dest.writeString(wallpaper)
        dest.writeString(tagName)
        // A null tagColor, meaning no tag colour, survives the round trip the same way.
        dest.writeValue(tagColor)
        dest.writeInt(if (isRecycle) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NoteDetailsBean> {
            // The reads match the write order. A null title or contentText becomes "", while
            // wallpaper and tagName stay null.
            override fun createFromParcel(p: Parcel) = NoteDetailsBean(
                p.readLong(), p.readLong(), p.readLong(), p.readString() ?: "",
                p.createTypedArrayList(EditData.CREATOR) ?: emptyList(), p.readString() ?: "",
                p.readInt() == 1, p.readInt() == 1, p.readInt() == 1,
                p.readValue(Long::class.java.classLoader) as Long?,
                p.readValue(Long::class.java.classLoader) as Long?,
                p.readString(), p.readString(),
                p.readValue(Int::class.java.classLoader) as Int?,
                p.readInt() == 1
            )

            // Allocates an array of nulls for the framework to fill.
            override fun newArray(size: Int) = arrayOfNulls<NoteDetailsBean>(size)
        }
    }
}
