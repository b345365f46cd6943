/*
 * Keeps notes and categories in one SQLite database and converts rows to NoteDetailsBean and
 * NoteCategoryBean and back. Every note list goes through notes(), which applies a where clause
 * and sorts newest first. note() and the two values() functions convert between rows and beans,
 * and a note's content is stored as Gson JSON. Flag columns hold 0 or 1, written through flag().
 */
package app.core.data.data.repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valnoto.memorandum.everyday.ebean.NoteCategoryBean
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import notebook.app.edit.edit.EditData

/**
 * The note repository: notes and categories in a local SQLite database (notes have no server side).
 * The lists return the newest note first. Calls run on the caller's thread.
 */
class Sink(context: Context) {

    /**
     * At version 1 with an empty onUpgrade, onCreate runs only when the database file does not
     * exist yet. It builds both tables and the three built-in categories.
     */
    private val helper = object : SQLiteOpenHelper(context, "notes.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, name TEXT, name_count INTEGER, sort_value INTEGER)")
            db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY AUTOINCREMENT, create_time INTEGER, category_id INTEGER, title TEXT, content TEXT, content_text TEXT, is_lock INTEGER, done INTEGER, star INTEGER, remind_time INTEGER, remind_event_id INTEGER, wallpaper TEXT, tag_name TEXT, tag_color INTEGER, recycle INTEGER)")
            // The built-in categories, numbered as CategoryType numbers them: 随记 1, 工作 2, 待办 3.
            listOf("随记", "工作", "待办").forEachIndexed { i, name ->
                db.insert("category", null, values(NoteCategoryBean(i + 1, name, 0, i + 1L).apply { sortValue = i }))
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
    /**
     * This is a getter, not a stored value. Each use asks the helper, which opens the database on
     * the first call (running onCreate for a new file) and then returns the same open database.
     */
    private val db: SQLiteDatabase get() = helper.writableDatabase
    private val gson = Gson()
    /**
     * Gson needs this generic list type to rebuild List<EditData> from the content column; a plain
     * List class would lose the element type.
     */
    private val contentType = object : TypeToken<List<EditData>>() {}.type

    /** What the lists show: notes neither in the recycle bin nor locked in the privacy box. */
    private val shown = "recycle = 0 AND is_lock = 0"

    /** By sortValue; noteCount is the number of notes its Home tab shows. */
    fun queryCategories(): List<NoteCategoryBean> =
        db.rawQuery("SELECT c.*, (SELECT COUNT(*) FROM note n WHERE n.category_id = c.id AND n.recycle = 0 AND n.is_lock = 0) AS note_count FROM category c ORDER BY sort_value, id", null).use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                // The constructor takes type, name, name count and id, in that order. note_count
                // comes from the subquery, which counts notes under the same conditions as shown.
                NoteCategoryBean(c.int("type"), c.str("name") ?: "", c.int("name_count"), c.long("id")).apply {
                    sortValue = c.int("sort_value")
                    noteCount = c.int("note_count")
                }
            }.toList()
        }

    fun queryAll() = notes(shown)

    fun queryByCategory(category: NoteCategoryBean) = notes("$shown AND category_id = ?", category.id)

    /** Title or the text of any block contains the key. */
    fun querySearch(key: String) = queryAll().filter { note ->
        note.title.contains(key) || note.contentText.contains(key) || note.content.any { it.editTextStr?.contains(key) == true }
    }

    fun queryLock() = notes("recycle = 0 AND is_lock = 1")

    fun queryRecycle() = notes("recycle = 1")

    fun queryCollect() = notes("$shown AND star = 1")

    fun queryBackLog(isDone: Boolean, categoryId: Long) = notes("$shown AND done = ? AND category_id = ?", flag(isDone), categoryId)

    /** The notes made on the day starting at time. */
    fun queryCalendar(time: Long) = queryMonth(time, time + 24 * 60 * 60 * 1000L)

    /** The notes made in [start, end). */
    fun queryMonth(start: Long, end: Long) = notes("$shown AND create_time >= ? AND create_time < ?", start, end)

    /** Inserts a new note (and gives it its id) or writes every field of a saved one. */
    fun save(note: NoteDetailsBean) {
        // An id of 0 marks a note that was never saved. insert writes it and the new row id is
        // stored back on the bean, so a second save of the same bean updates the row instead of
        // inserting another.
        if (note.id == 0L) note.id = db.insert("note", null, values(note))
        else db.update("note", values(note), "id = ?", arrayOf(note.id.toString()))
    }

    /**
     * The database gets the negated flag first, then the bean is flipped to match. For example, a
     * note with done false is written as 1 and ends with done true.
     */
    fun done(note: NoteDetailsBean) = set(note, "done", !note.done).also { note.done = !note.done }

    fun star(note: NoteDetailsBean) = set(note, "star", !note.star).also { note.star = !note.star }

    fun lock(note: NoteDetailsBean) = set(note, "is_lock", true).also { note.isLock = true }

    fun unlock(note: NoteDetailsBean) = set(note, "is_lock", false).also { note.isLock = false }

    /** Makes every locked note public again. */
    fun unlockAll() = db.update("note", ContentValues().apply { put("is_lock", 0) }, "is_lock = ?", arrayOf("1"))

    /**
     * The row stays in the table. Queries using shown skip it, and queryRecycle lists it until
     * revert or delete.
     */
    fun recycle(note: NoteDetailsBean) = set(note, "recycle", true).also { note.isRecycle = true }

    fun revert(note: NoteDetailsBean) = set(note, "recycle", false).also { note.isRecycle = false }

    /** Deletes for good. */
    fun delete(note: NoteDetailsBean) = db.delete("note", "id = ?", arrayOf(note.id.toString()))

    fun deleteAll(notes: List<NoteDetailsBean>) = notes.forEach { delete(it) }

    /** Deletes every note. */
    fun clearNotes() = db.delete("note", null, null)

    /** Adds the category at the end of the list and gives it its id. */
    fun addCategory(category: NoteCategoryBean) {
        // The row count before the insert is the next free place when places run 0, 1, 2 with no
        // gaps. With three categories, the new one gets 3 and sorts last.
        category.sortValue = DatabaseUtils.queryNumEntries(db, "category").toInt()
        // values() leaves out an id of 0, so SQLite assigns a new one, which is then stored back
        // on the bean.
        category.id = db.insert("category", null, values(category))
    }

    /** Deletes the category and all its notes; the categories after it move up one place. */
    fun deleteCategory(category: NoteCategoryBean) {
        // The transaction makes the note delete, the category delete and the renumbering take
        // effect together or not at all.
        db.beginTransaction()
        try {
            db.delete("note", "category_id = ?", arrayOf(category.id.toString()))
            // The place is read before the row is deleted. longForQuery throws if no category has
            // this id, and endTransaction then rolls back the note delete.
            val sortValue = DatabaseUtils.longForQuery(db, "SELECT sort_value FROM category WHERE id = ?", arrayOf(category.id.toString()))
            db.delete("category", "id = ?", arrayOf(category.id.toString()))
            // This closes the gap: deleting place 1 out of places 0 to 3 turns 2 and 3 into 1 and
            // 2.
            db.execSQL("UPDATE category SET sort_value = sort_value - 1 WHERE sort_value > ?", arrayOf<Any>(sortValue))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Writes the sortValue of each category given. */
    fun updateCategorySort(categories: ArrayList<NoteCategoryBean>) = categories.forEach {
        db.update("category", ContentValues().apply { put("sort_value", it.sortValue) }, "id = ?", arrayOf(it.id.toString()))
    }

    private fun set(note: NoteDetailsBean, column: String, value: Boolean) =
        db.update("note", ContentValues().apply { put(column, flag(value)) }, "id = ?", arrayOf(note.id.toString()))

    private fun flag(value: Boolean) = if (value) 1 else 0

    /**
     * Selection arguments must be strings, so each arg is converted with toString. Notes with the
     * same create_time are ordered by larger id first.
     */
    private fun notes(where: String, vararg args: Any): List<NoteDetailsBean> =
        db.query("note", null, where, args.map { it.toString() }.toTypedArray(), null, null, "create_time DESC, id DESC").use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map { note(it) }.toList()
        }

    /**
     * Null text columns become empty strings and a null content becomes an empty list. The remind
     * and tag columns keep null through longOrNull.
     */
    private fun note(c: Cursor) = NoteDetailsBean(
        id = c.long("id"),
        createTime = c.long("create_time"),
        categoryId = c.long("category_id"),
        title = c.str("title") ?: "",
        content = c.str("content")?.let { gson.fromJson<List<EditData>>(it, contentType) } ?: emptyList(),
        contentText = c.str("content_text") ?: "",
        isLock = c.int("is_lock") == 1,
        done = c.int("done") == 1,
        star = c.int("star") == 1,
        remindTime = c.longOrNull("remind_time"),
        remindEventId = c.longOrNull("remind_event_id"),
        wallpaper = c.str("wallpaper"),
        tagName = c.str("tag_name"),
        tagColor = c.longOrNull("tag_color")?.toInt(),
        isRecycle = c.int("recycle") == 1
    )

    /**
     * Writes every column except id, which remains the WHERE key in save. content is written as
     * Gson JSON, and note() reads it back the same way.
     */
    private fun values(note: NoteDetailsBean) = ContentValues().apply {
        put("create_time", note.createTime)
        put("category_id", note.categoryId)
        put("title", note.title)
        put("content", gson.toJson(note.content))
        put("content_text", note.contentText)
        put("is_lock", flag(note.isLock))
        put("done", flag(note.done))
        put("star", flag(note.star))
        put("remind_time", note.remindTime)
        put("remind_event_id", note.remindEventId)
        put("wallpaper", note.wallpaper)
        put("tag_name", note.tagName)
        put("tag_color", note.tagColor)
        put("recycle", flag(note.isRecycle))
    }

    private fun values(category: NoteCategoryBean) = ContentValues().apply {
        // An id is written only when one is set, as for the built-in categories 1 to 3; otherwise
        // AUTOINCREMENT picks it.
        if (category.id != 0L) put("id", category.id)
        put("type", category.type)
        put("name", category.name)
        put("name_count", category.nameCount)
        put("sort_value", category.sortValue)
    }

    private fun Cursor.long(column: String) = getLong(getColumnIndexOrThrow(column))
    private fun Cursor.int(column: String) = getInt(getColumnIndexOrThrow(column))
    private fun Cursor.str(column: String): String? = getString(getColumnIndexOrThrow(column))
    /**
     * isNull is checked first because getLong cannot report a null column.
     */
    private fun Cursor.longOrNull(column: String) = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }
}
