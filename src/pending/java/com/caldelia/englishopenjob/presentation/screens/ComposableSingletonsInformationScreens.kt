/*
 * Holds ready-made composable lambdas as top-level values that render sample states of the stats,
 * premium and privacy screens with fixed data and no-op callbacks. They nest as slot content: a
 * label lambda goes into a Button, that Button into a SubscriptionCard's manageAction, and the
 * card into PremiumContent's subscriptionCard. Nothing here keeps state or needs a call order.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Renders nothing, so it can fill a slot that must stay empty.
 */
internal val lambda451894015: @Composable () -> Unit = {
}

internal val lambda2101439807: @Composable () -> Unit = {
}

internal val lambda1354445410: @Composable RowScope.() -> Unit = {
    Text(text = "Explorar los mundos gratuitos →")
}

internal val lambda1319010068: @Composable RowScope.() -> Unit = {
    Text(text = "Actualizar suscripción")
}

internal val lambda109879196: @Composable () -> Unit = {
    StatsContent(model = statsPreviewModel)
}

/**
 * Copies the shared sample model with the achievements list cleared, so the stats view shows its
 * empty-achievements case while every other field stays the same.
 */
internal val lambda2000895815: @Composable () -> Unit = {
    StatsContent(model = statsPreviewModel.copy(printableAchievementsUnlocked = emptyList()))
}

internal val lambda719853338: @Composable RowScope.() -> Unit = {
    Text(text = "Panel de Google Play (ejemplo)")
}

/**
 * Full-width button at least 52 dp tall with 16 dp corners; its click does nothing, and it is used
 * only as the active card's manageAction.
 */
private val lambda1745927434: @Composable () -> Unit = {
    Button(
        onClick = {},
        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
        shape = RoundedCornerShape(16.dp),
        content = lambda719853338
    )
}

internal val lambda935688311: @Composable () -> Unit = {
    SubscriptionCard(
        stateLabel = "Plus · Activa",
        isProcessing = false,
        expiryDateLabel = "7 dic 2026",
        expiresSoon = false,
        onRefresh = {},
        manageAction = lambda1745927434
    )
}

internal val lambda1071633820: @Composable () -> Unit = {
    PremiumContent(backgroundImageAssetPath = null, errorMessage = null, purchaseToken = null, onRefresh = {}, subscriptionCard = lambda935688311)
}

/**
 * Empty manageAction, so the unavailable card draws nothing in that slot.
 */
private val lambda1646863132: @Composable () -> Unit = {
}

internal val lambda1061490685: @Composable () -> Unit = {
    SubscriptionCard(
        stateLabel = "Estado de suscripción no disponible",
        isProcessing = false,
        expiryDateLabel = null,
        expiresSoon = false,
        onRefresh = {},
        manageAction = lambda1646863132
    )
}

/**
 * Passes both an error message and a token, so the premium view shows its error case alongside the
 * unavailable-status card.
 */
internal val lambda19699146: @Composable () -> Unit = {
    PremiumContent(backgroundImageAssetPath = null, errorMessage = "No se pudo completar la operación.", purchaseToken = "abc-123", onRefresh = {}, subscriptionCard = lambda1061490685)
}

/**
 * The back callback does nothing, so the privacy view renders without navigating.
 */
internal val lambda1017624077: @Composable () -> Unit = {
    PrivacyContent(onBack = {  })
}
