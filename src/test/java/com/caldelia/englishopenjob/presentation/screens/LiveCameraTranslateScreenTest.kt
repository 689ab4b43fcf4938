/*
 * Walks the camera translation screen through its permission flow on Robolectric. The flow runs
 * from the prompt, through the CAMERA request the button raises and a grant replayed to the
 * activity, to the failure text and the close button.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The screen as its entry shows it: it asks for the camera, and with none (Robolectric has none) says so. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveCameraTranslateScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun asksForTheCameraThenShowsThatNoneOpens() {
        MlKitContext.initializeIfNeeded(ApplicationProvider.getApplicationContext())
        var backs = 0
        compose.setContent { LiveCameraTranslateScreen(onBack = { backs++ }) }
        compose.onNodeWithText("Se necesita permiso de cámara").assertExists()
        compose.onNodeWithText("Conceder permiso").performClick()
        // Robolectric records the permission request instead of showing a dialog, so its code and
        // permissions are read back from the shadow.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The grant is set on the application shadow first, so a later permission check sees it.
        // The result is then delivered to the activity on the UI thread.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        compose.runOnIdle {
            compose.activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED)
            )
        }
        // The camera fails to open asynchronously, so the test polls for the error text for up to
        // ten seconds.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("No se pudo abrir la cámara.").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("✕").performClick()
        // The close button must call onBack exactly once.
        assertEquals(1, backs)
    }
}
