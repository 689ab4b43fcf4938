/*
 * Connects a PlayPurchases object to a Compose panel. One instance is built per application
 * context and given lambdas that read the newest account, request and verification callbacks, so
 * it stays current without being rebuilt. The panel collects its state to show a progress bar, a
 * buy button for each option, and restore and manage actions. Account changes and each lifecycle
 * resume call into the object, and leaving composition closes it. Without an account, only a
 * sign-in prompt is shown.
 */
package com.caldelia.playbilling

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Follows the ContextWrapper chain recursively until it reaches an Activity. It returns null when
 * the chain ends without one, and in that case a buy click does nothing.
 */
private fun activity(context: Context): Activity? = when (context) {
    is Activity -> context
    is ContextWrapper -> activity(context.baseContext)
    else -> null
}

// The app supplies its authenticated account and request transport.
@Composable
fun PlayBillingPanel(
    accountKey: String?,
    request: suspend (String, String?) -> String,
    onVerified: suspend () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These holders are updated on every recomposition, so the once-built PlayPurchases calls the
    // latest lambdas and account rather than the ones captured first.
    val requestState = rememberUpdatedState(request)
    val verifiedState = rememberUpdatedState(onVerified)
    val accountState = rememberUpdatedState(accountKey)
    // The remembered instance shares this composition's coroutine scope, so its launched work
    // belongs to the panel's lifetime.
    val purchases = remember(context.applicationContext) {
        PlayPurchases(
            context = context.applicationContext,
            scope = scope,
            account = { accountState.value },
            request = { path, body -> requestState.value(path, body) },
            refresh = { verifiedState.value() },
        )
    }
    // Leaving the panel ends the billing connection.
    DisposableEffect(purchases) { onDispose { purchases.close() } }
    val state = purchases.state.collectAsState()
    val lifecycle = LocalLifecycleOwner.current
    // This runs on first composition and again on every accountKey change, including a change to
    // null.
    LaunchedEffect(accountKey) { purchases.accountChanged() }
    // An observer added to an already-resumed lifecycle receives a catch-up ON_RESUME, so restore
    // runs once when the panel appears and again on each later resume. Keying on lifecycle
    // re-registers the observer when the owner changes.
    DisposableEffect(purchases, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) purchases.restore()
        }
        lifecycle.lifecycle.addObserver(observer)
        onDispose {
            lifecycle.lifecycle.removeObserver(observer)
        }
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Google Play", style = MaterialTheme.typography.titleMedium)
        if (accountKey == null) {
            Text("Inicia sesión para comprar o restaurar Premium en tu cuenta.")
        } else {
            if (state.value.loading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            state.value.options.forEach { option ->
                Text(option.label)
                // A one-time option (offer null) needs only loading false and purchaseAllowed
                // true. A subscription option also needs subscriptionPurchaseAllowed true. For
                // example, with subscriptionPurchaseAllowed false, only the one-time buttons stay
                // enabled.
                Button(
                    onClick = { activity(context)?.let { purchases.buy(it, option) } },
                    enabled = !state.value.loading &&
                        state.value.purchaseAllowed &&
                        (option.offer == null || state.value.subscriptionPurchaseAllowed),
                ) {
                    Text(
                        if (option.offer == null) {
                            "Comprar una vez con Google Play"
                        } else {
                            "Suscribirme con Google Play"
                        },
                    )
                }
            }
            if (state.value.configured) {
                Text(
                    "Puedes administrar la renovación o cancelar en Google Play. Al " +
                        "cancelar conservarás el acceso hasta el fin del periodo pagado.",
                )
            }
            // This appears only when billing is configured but a new purchase is not allowed, and
            // it points the user to restore or manage.
            if (state.value.configured && !state.value.purchaseAllowed) {
                Text(
                    "No hay una nueva compra disponible. Puedes restaurar o " +
                        "administrar tu suscripción.",
                )
            }
            TextButton(
                onClick = purchases::restore,
                enabled = !state.value.loading,
            ) { Text("Restaurar compras") }
            TextButton(
                onClick = { purchases.manage(context) },
                enabled = !state.value.loading,
            ) { Text("Administrar suscripción") }
        }
        // The message sits outside the account branch, so it shows even when signed out.
        if (state.value.message.isNotBlank()) Text(state.value.message)
    }
}
