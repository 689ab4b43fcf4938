package com.caldelia.englishopenjob.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CatalogTest {
    @get:Rule val backend = LocalBackend()
    private val catalog by lazy {
        val context = ApplicationProvider.getApplicationContext<Application>()
        RemoteCatalogRepository(AppContainer(ApplicationProvider.getApplicationContext()).account, DeviceContentStore(context, Gson()), Gson())
    }

    @Test fun theCatalogLoadsAndServesItsCachedCopyOffline() = runBlocking {
        val languages = catalog.languages()
        val loaded = catalog.load()
        assertTrue(loaded.lessons.isNotEmpty())
        // Once the server is down, the equal results can only come from the copy kept by the
        // earlier languages() and load() calls.
        backend.server.stop()
        assertEquals(languages, catalog.languages())
        assertEquals(loaded, catalog.load())
    }

    @Test fun offlineWithoutACachedCopyTheNetworkErrorStands() = runBlocking {
        // With nothing stored on the device, the AccountFailure carrying NETWORK_ERROR reaches the
        // caller as it is.
        backend.server.stop()
        val failure = runCatching { catalog.load() }.exceptionOrNull() as AccountFailure
        assertEquals("NETWORK_ERROR", failure.code)
    }
}
