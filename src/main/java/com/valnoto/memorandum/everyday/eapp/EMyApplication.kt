package com.valnoto.memorandum.everyday.eapp

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.widget.Toast
import app.core.data.data.repository.Sink
import app.repository.FeedbackRepository
import app.repository.datasource.RemoteDataSource
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.valnoto.memorandum.everyday.vm.FeedbackViewModel
import com.valnoto.memorandum.everyday.vm.NoteViewModel
import com.valnoto.memorandum.everyday.vm.SplashViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class EMyApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var CONTEXT: Context
    }

    /** Every ViewModel the screens ask Koin for, and the repositories behind them. */
    private val appModule = module {
        single { Sink(androidContext()) }
        single { RemoteDataSource() }
        single { FeedbackRepository(get()) }
        viewModel { SplashViewModel() }
        viewModel { NoteViewModel(get()) }
        viewModel { FeedbackViewModel(get()) }
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        Utils.init(this)
        MMKV.initialize(this)
        // A new Application (a new process, or each Robolectric test) starts a fresh Koin.
        stopKoin()
        startKoin {
            androidContext(this@EMyApplication)
            modules(appModule)
        }
    }

    /** Shown while a reward video plays: the feature is granted when it closes. */
    fun toast1() {
        Toast.makeText(this, "观看完整视频后即可使用", Toast.LENGTH_SHORT).show()
    }
}
