package com.valnoto.memorandum.everyday.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.data.data.repository.Sink
import com.valnoto.memorandum.everyday.ebean.NoteCategoryBean
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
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

    val deletedCategory: MutableLiveData<NoteCategoryBean> = MutableLiveData()

    fun queryCategoryList() {
        viewModelScope.launch {
            val list = noteRepository.queryCategories()
            categories.value = list
        }
    }

    fun queryAllNoteList() {
        viewModelScope.launch {
            noteList.value = noteRepository.queryAll()
        }
    }

    fun queryNoteList(bean: NoteCategoryBean) {
        viewModelScope.launch {
            val list = noteRepository.queryByCategory(bean)
            noteList.value = list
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

    fun queryMonthCalender(month1: Long, month2: Long) {
        viewModelScope.launch {
            monthNotes.value = noteRepository.queryMonth(month1, month2)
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

    fun deleteNote(item: NoteDetailsBean) {
        viewModelScope.launch {
            noteRepository.delete(item)
            changedNote.value = item
        }
    }

    fun deleteAllNote(item: List<NoteDetailsBean>) {
        viewModelScope.launch {
            noteRepository.deleteAll(item)
            deletedNotes.value = item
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
}
