package com.qualatro

import android.app.Application

import io.paperdb.Paper

/**
 * Opens Paper's storage before any screen or service reads it.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must run before any Paper.book() call. Application.onCreate runs before every activity.
        Paper.init(this)
    }
}
