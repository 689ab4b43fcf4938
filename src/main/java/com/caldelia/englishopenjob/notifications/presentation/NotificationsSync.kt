/*
 * Ties a NotificationsViewModel to the current user while this composable is shown: binds on
 * launch, unbinds when user or vm change or on leaving composition, and while resumed calls
 * ensurePush, loads once, then reconciles every minute.
 */
package com.caldelia.englishopenjob.notifications.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay

@Composable
fun NotificationsSync(
    user: String?,
    vm: NotificationsViewModel,
    ensurePush: suspend (String) -> Unit = {}
) {
    // keep latest ensurePush inside LaunchedEffect without re-starting
    val latestEnsure by rememberUpdatedState(ensurePush)

    // onDispose captures the user of its own run, so switching users unbinds the previous one.
    DisposableEffect(user, vm) {
        onDispose { vm.unbind(user) }
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    LaunchedEffect(user, lifecycle) {
        // bind the ViewModel to the current user immediately
        vm.bind(user)

        if (user != null) {
            // Cancelled on pause and restarted on resume, so each resume repeats ensurePush and
            // load.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                latestEnsure(user)

                // first load when screen resumes
                vm.load(user)

                // reconcile every minute while resumed
                while (true) {
                    delay(60_000L)
                    latestEnsure(user)
                    vm.reconcile(user)
                }
            }
        }
    }
}
