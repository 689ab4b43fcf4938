/*
 * The container is built lazily on first access. The startup thread triggers that build to
 * initialize push and ignores any failure.
 */
package com.caldelia.englishopenjob

import android.app.Application

class EnglishOpenJobApplication : Application() {
    val container: AppContainer by lazy { AppContainer(this) }

    override fun onCreate() {
        super.onCreate()
        Thread {
            runCatching { container.push.initializeFirebase() }
        }.start()
    }
}
