/*
 * Drives the push-notification toggle of a Compose panel under Robolectric and checks that it asks
 * for the notification permission before enabling, then reports the outcome. Each test initializes
 * a Firebase app from literal options and deletes it afterwards, so the default instance never
 * carries over between tests. The PushClient gets an access supplier that returns null and a
 * request function that answers an empty JSON object.
 */
package com.caldelia.englishopenjob.notifications

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.notifications.data.PushClient
import com.caldelia.englishopenjob.notifications.presentation.NotificationsPanel
import com.caldelia.englishopenjob.notifications.presentation.PushViewModel
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsPanelTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val context: Application = ApplicationProvider.getApplicationContext()

    // Options given in code, so push counts as configured; this machine has no Google Play services.
    @Before fun configure() {
        FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build())
    }

    /**
     * Deleting the default app lets the next test's initializeApp create it again.
     */
    @After fun clear() = FirebaseApp.getInstance().delete()

    @Test
    fun theToggleAsksForThePermissionBeforeEnabling() {
        val model = PushViewModel(PushClient(context, { null }, { _, _, _ -> JSONObject() }))
        compose.setContent { NotificationsPanel("ana", model) }

        compose.onNodeWithText("Activar notificaciones push").performClick()
        // Robolectric records the last permission request, and only POST_NOTIFICATIONS may be
        // asked for.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Feeding a denial back to the activity must show the refusal message.
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.onNodeWithText("No diste permiso", substring = true).assertExists()

        // Once granted, the toggle enables at once; without Play services that fails and stays off.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.onNodeWithText("Activar notificaciones push").performClick()
        compose.onNodeWithText("no tiene Google Play services", substring = true).assertExists()
        compose.onNode(isToggleable()).assertIsOff()
        // The recorded request is unchanged, so no second prompt was made once the permission was
        // granted.
        assertEquals(request, shadowOf(compose.activity).lastRequestedPermission)
    }
}
