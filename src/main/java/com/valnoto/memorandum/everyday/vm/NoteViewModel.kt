package com.valnoto.memorandum.everyday.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.data.data.repository.Sink
import com.blankj.utilcode.util.SPUtils
import com.valnoto.memorandum.everyday.ebean.NoteCategoryBean
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import com.valnoto.memorandum.everyday.vm.base.BaseViewModel
import kotlinx.coroutines.launch

/**
 * Each method launches in viewModelScope, so work still running when the ViewModel is cleared is
 * cancelled and its result is never posted. LiveData is set with .value, which is valid here
 * because viewModelScope dispatches on the main thread.
 */
class NoteViewModel constructor(private val noteRepository: Sink) : BaseViewModel() {

    /**
     * Shared by queryAllNoteList, queryNoteList and queryRecycleNoteList. Each query launches its
     * own coroutine, so when several run at once the last one to finish sets the value, and
     * observers can't tell which query produced the list.
     */
    val noteList: MutableLiveData<List<NoteDetailsBean>> = MutableLiveData()

    val categories: MutableLiveData<List<NoteCategoryBean>> = MutableLiveData()

    val saveResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Both doneNote and starNote emit here, so observers can't tell which action changed the note.
     */
    val noteStatus: MutableLiveData<NoteDetailsBean> = MutableLiveData()

    val lockedNote: MutableLiveData<NoteDetailsBean> = MutableLiveData()

    /**
     * Emitted after recycle, revert and delete alike. Each emits the same instance that was passed
     * in.
     */
    val changedNote: MutableLiveData<NoteDetailsBean> = MutableLiveData()

    val deletedNotes: MutableLiveData<List<NoteDetailsBean>> = MutableLiveData()

    val collectNotes: MutableLiveData<List<NoteDetailsBean>> = MutableLiveData()

    val searchNotes: MutableLiveData<List<NoteDetailsBean>> = MutableLiveData()

    val lockNotes: MutableLiveData<List<NoteDetailsBean>> = MutableLiveData()

    val calendarNotes: MutableLiveData<List<NoteDetailsBean>> = MutableLiveData()

    val monthNotes: MutableLiveData<List<NoteDetailsBean>> = MutableLiveData()

    val backLogNotes: MutableLiveData<List<NoteDetailsBean>> = MutableLiveData()

    val addedCategory: MutableLiveData<NoteCategoryBean> = MutableLiveData()

    /** Emits after a delete; a sort step emits nothing, since a reload mid-drag would rebind the dragged row. */
    val deletedCategory: MutableLiveData<NoteCategoryBean> = MutableLiveData()

    fun queryCategoryList() {
        viewModelScope.launch {
            categories.value = noteRepository.queryCategories()
        }
    }

    fun queryAllNoteList() {
        viewModelScope.launch {
            noteList.value = noteRepository.queryAll()
        }
    }

    fun queryNoteList(bean: NoteCategoryBean) {
        viewModelScope.launch {
            noteList.value = noteRepository.queryByCategory(bean)
        }
    }

    fun querySearchKeyNoteList(key: String) {
        viewModelScope.launch {
            searchNotes.value = noteRepository.querySearch(key)
        }
    }

    fun queryAllLock() {
        viewModelScope.launch {
            lockNotes.value = noteRepository.queryLock()
        }
    }

    fun queryRecycleNoteList() {
        viewModelScope.launch {
            noteList.value = noteRepository.queryRecycle()
        }
    }

    fun queryCollectNoteList() {
        viewModelScope.launch {
            collectNotes.value = noteRepository.queryCollect()
        }
    }

    fun queryBackLogNoteList(isDone: Boolean, categoryId: Long) {
        viewModelScope.launch {
            backLogNotes.value = noteRepository.queryBackLog(isDone, categoryId)
        }
    }

    fun queryCalender(time: Long) {
        viewModelScope.launch {
            calendarNotes.value = noteRepository.queryCalendar(time)
        }
    }

    fun queryMonthCalender(start: Long, end: Long) {
        viewModelScope.launch {
            monthNotes.value = noteRepository.queryMonth(start, end)
        }
    }

    fun saveNote(noteDetailsBean: NoteDetailsBean) {
        viewModelScope.launch {
            noteRepository.save(noteDetailsBean)
            // Set only after save returns. If save throws, this line is skipped and saveResult
            // keeps its previous value.
            saveResult.value = true
        }
    }

    fun doneNote(item: NoteDetailsBean) {
        viewModelScope.launch {
            noteRepository.done(item)
            noteStatus.value = item
        }
    }

    fun starNote(item: NoteDetailsBean) {
        viewModelScope.launch {
            noteRepository.star(item)
            noteStatus.value = item
        }
    }

    fun lockNote(item: NoteDetailsBean) {
        viewModelScope.launch {
            noteRepository.lock(item)
            lockedNote.value = item
        }
    }

    fun recycleNote(item: NoteDetailsBean) {
        viewModelScope.launch {
            noteRepository.recycle(item)
            changedNote.value = item
        }
    }

    fun revertNote(item: NoteDetailsBean) {
        viewModelScope.launch {
            noteRepository.revert(item)
            changedNote.value = item
        }
    }

    /**
     * A note in the recycle bin is deleted for good; any other note moves to the recycle bin.
     */
    fun deleteNote(item: NoteDetailsBean) {
        viewModelScope.launch {
            if (item.isRecycle) noteRepository.delete(item) else noteRepository.recycle(item)
            changedNote.value = item
        }
    }

    fun deleteAllNote(items: List<NoteDetailsBean>) {
        viewModelScope.launch {
            noteRepository.deleteAll(items)
            deletedNotes.value = items
        }
    }

    fun addCategory(noteCategoryBean: NoteCategoryBean) {
        viewModelScope.launch {
            noteRepository.addCategory(noteCategoryBean)
            addedCategory.value = noteCategoryBean
        }
    }

    fun deleteCategory(noteCategoryBean: NoteCategoryBean) {
        viewModelScope.launch {
            noteRepository.deleteCategory(noteCategoryBean)
            deletedCategory.value = noteCategoryBean
        }
    }

    /**
     * No LiveData is emitted. The list passed on is always two items long, in the order
     * targetItem, then toItem.
     */
    fun updateCategorySort(targetItem: NoteCategoryBean, toItem: NoteCategoryBean) {
        viewModelScope.launch {
            noteRepository.updateCategorySort(arrayListOf(targetItem, toItem))
        }
    }

    val unlockChanged: MutableLiveData<NoteDetailsBean> = MutableLiveData()

    fun loadAllNotes(category: NoteCategoryBean?) = if (category == null) queryAllNoteList() else queryNoteList(category)
    fun queryMonthNotes(start: Long?, end: Long?) {
        if (start != null && end != null) queryMonthCalender(start, end)
    }

    /** The favourites, into noteList. */
    fun loadNotes() {
        viewModelScope.launch {
            noteList.value = noteRepository.queryCollect()
        }
    }

    /** Un-favouriting takes the note off the favourites, so they are reloaded. */
    fun collectNote(item: NoteDetailsBean) {
        starNote(item)
        loadNotes()
    }

    fun unlockNote(item: NoteDetailsBean) {
        viewModelScope.launch {
            noteRepository.unlock(item)
            unlockChanged.value = item
        }
    }

    /** Writes the lock state the editor has already flipped. */
    fun changeLock(item: NoteDetailsBean) = if (item.isLock) lockNote(item) else unlockNote(item)

    /**
     * Loads the locked notes into noteList, for unlockNote to make public once the privacy password
     * is cancelled. The LiveData returned emits only the notes deleteAllNote removed, so a screen
     * observing it at start deletes nothing.
     */
    fun queryNotes(): LiveData<List<NoteDetailsBean>> {
        viewModelScope.launch {
            noteList.value = noteRepository.queryLock()
        }
        return deletedNotes
    }

    /** After the secure phone is unbound the privacy items become public. */
    fun clearSecurity() {
        viewModelScope.launch {
            noteRepository.unlockAll()
        }
    }

    private val localNotes: MutableLiveData<List<NoteDetailsBean>> = MutableLiveData()
    private val localCategories: MutableLiveData<List<NoteCategoryBean>> = MutableLiveData()

    /** Emit only after clearLocalData: the notes and the categories left on the device. */
    fun noteDetailsData(): LiveData<List<NoteDetailsBean>> = localNotes
    fun categoryData(): LiveData<List<NoteCategoryBean>> = localCategories

    /** Deletes every note; the settings screen then deletes the custom categories categoryData lists. */
    fun clearLocalData() {
        viewModelScope.launch {
            noteRepository.clearNotes()
            localNotes.value = noteRepository.queryAll()
            localCategories.value = noteRepository.queryCategories()
        }
    }

    fun updateNoteDetails(list: List<NoteDetailsBean>) {
        viewModelScope.launch {
            list.forEach { noteRepository.save(it) }
        }
    }

    /**
     * The server has no call to cancel an account: forgetting the tourist token and the privacy
     * settings ends it on this device, and the next start registers a new one.
     */
    fun cancelAccount() {
        SPUtils.getInstance().put("token", "")
        ESharedPreUtils.getInstance().clearAllData()
    }
}
