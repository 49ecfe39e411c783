/*
 * Hilt application class that exposes itself through a static instance set at construction,
 * installs MultiDex when the base context attaches, and starts logging in onCreate.
 */
package com.oblenix.handset.application

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.oblenix.handset.util.ext.initLogger

import dagger.hilt.android.HiltAndroidApp

import kotlin.reflect.KProperty

@HiltAndroidApp
class MyApplication : Hilt_MyApplication() {
    init {
        instance = this
    }
    companion object {
        /**
         * Lets callers write `val app by MyApplication`; reading before construction throws, since
         * instance is lateinit.
         */
        operator fun getValue(ref: Any?, property: KProperty<*>): MyApplication {
            return instance
        }
        lateinit var instance: MyApplication
    }

    override fun onCreate() {
        super.onCreate()
        initLogger()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
