package com.valnoto.memorandum.everyday.ebean

import android.os.Parcel
import android.os.Parcelable

/**
 * A category. type is a CategoryType; nameCount tells apart categories of the same name ("旅行(1)").
 * Equal by type, name, nameCount and id; sortValue (position in the list) and noteCount (notes shown
 * on its Home tab, filled by the repository) stay out of equality so a page keeps its id.
 */
data class NoteCategoryBean(
    val type: Int,
    val name: String,
    val nameCount: Int,
    var id: Long = 0
) : Parcelable {

    var sortValue: Int = 0
    var noteCount: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(name)
        dest.writeInt(nameCount)
        dest.writeLong(id)
        dest.writeInt(sortValue)
        dest.writeInt(noteCount)
    }

    override fun describeContents() = 0

    companion object {
        /** The built-in 随记 category (id 1), used when a note is made outside any category. */
        val DEFAULT = NoteCategoryBean(1, "随记", 0, 1)

        @JvmField
        val CREATOR = object : Parcelable.Creator<NoteCategoryBean> {
            override fun createFromParcel(p: Parcel) =
                NoteCategoryBean(p.readInt(), p.readString() ?: "", p.readInt(), p.readLong()).apply {
                    sortValue = p.readInt()
                    noteCount = p.readInt()
                }

            override fun newArray(size: Int) = arrayOfNulls<NoteCategoryBean>(size)
        }
    }
}
