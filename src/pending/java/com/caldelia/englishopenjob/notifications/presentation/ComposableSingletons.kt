/*
 * Holds fixed composable lambdas that each call NotificationsPanelContent with one hard-coded set
 * of switch states, plus one label lambda for the settings button. Data only flows inward: every
 * argument is a constant, and both toggle callbacks are empty, so tapping a switch in these
 * previews changes nothing. Being object vals, the lambdas are created once, on first access to
 * the object.
 */
package com.caldelia.englishopenjob.notifications.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Shared composable content for the notifications panel: preview states and the settings button label.
internal object ComposableSingletons {
    /**
     * Every switch is on except premium video. premiumVideoToggleEnabled is false here and in
     * every other preview in this object.
     */
    val previewAllEnabled: @Composable () -> Unit = {
        NotificationsPanelContent(
            hasNotificationPermission = true,
            dailyJobsEnabled = true,
            dailyVideoEnabled = true,
            premiumVideoEnabled = false,
            premiumVideoToggleEnabled = false,
            updatesEnabled = true,
            streakEnabled = true,
            errorMessage = null,
            onToggleDailyJobs = {},
            onToggleDailyVideo = {}
        )
    }
    /**
     * Same as previewAllEnabled except that dailyJobsEnabled is false.
     */
    val previewDailyJobsOff: @Composable () -> Unit = {
        NotificationsPanelContent(
            hasNotificationPermission = true,
            dailyJobsEnabled = false,
            dailyVideoEnabled = true,
            premiumVideoEnabled = false,
            premiumVideoToggleEnabled = false,
            updatesEnabled = true,
            streakEnabled = true,
            errorMessage = null,
            onToggleDailyJobs = {},
            onToggleDailyVideo = {}
        )
    }
    /**
     * Swaps the video flags: daily video is off and premium video is on, while
     * premiumVideoToggleEnabled stays false.
     */
    val previewPremiumVideo: @Composable () -> Unit = {
        NotificationsPanelContent(
            hasNotificationPermission = true,
            dailyJobsEnabled = true,
            dailyVideoEnabled = false,
            premiumVideoEnabled = true,
            premiumVideoToggleEnabled = false,
            updatesEnabled = true,
            streakEnabled = true,
            errorMessage = null,
            onToggleDailyJobs = {},
            onToggleDailyVideo = {}
        )
    }
    /**
     * Turns off updates and streak as well as daily jobs, leaving only daily video on.
     */
    val previewUpdatesOff: @Composable () -> Unit = {
        NotificationsPanelContent(
            hasNotificationPermission = true,
            dailyJobsEnabled = false,
            dailyVideoEnabled = true,
            premiumVideoEnabled = false,
            premiumVideoToggleEnabled = false,
            updatesEnabled = false,
            streakEnabled = false,
            errorMessage = null,
            onToggleDailyJobs = {},
            onToggleDailyVideo = {}
        )
    }
    /**
     * Uses the flags of previewUpdatesOff with streak back on. It is the only preview that passes
     * a non-null errorMessage.
     */
    val previewError: @Composable () -> Unit = {
        NotificationsPanelContent(
            hasNotificationPermission = true,
            dailyJobsEnabled = false,
            dailyVideoEnabled = true,
            premiumVideoEnabled = false,
            premiumVideoToggleEnabled = false,
            updatesEnabled = false,
            streakEnabled = true,
            errorMessage = "No pudimos actualizar tus notificaciones. Inténtalo de nuevo.",
            onToggleDailyJobs = {},
            onToggleDailyVideo = {}
        )
    }
    /**
     * The only preview with hasNotificationPermission false. Both daily switches are off, while
     * updates and streak stay true.
     */
    val previewNoPermission: @Composable () -> Unit = {
        NotificationsPanelContent(
            hasNotificationPermission = false,
            dailyJobsEnabled = false,
            dailyVideoEnabled = false,
            premiumVideoEnabled = false,
            premiumVideoToggleEnabled = false,
            updatesEnabled = true,
            streakEnabled = true,
            errorMessage = null,
            onToggleDailyJobs = {},
            onToggleDailyVideo = {}
        )
    }
    /**
     * The RowScope receiver lets this lambda fill a Row-scoped content slot, such as a Material
     * Button's content parameter.
     */
    val openSettingsButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Abrir ajustes de notificaciones →", fontWeight = FontWeight.SemiBold)
    }
}
