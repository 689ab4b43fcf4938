package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.presentation.Screen

/**
 * Holding these lambdas in an object creates each one once, so callers pass the same instance on
 * every recomposition.
 */
internal object ComposableSingletons {
    val lambda1: @Composable (() -> Unit) = @Composable {
        Box(contentAlignment = Alignment.Center) {
            Text("🏆", style = MaterialTheme.typography.titleMedium)
        }
    }
    /**
     * The RowScope receiver means this can only be invoked inside a Row-scoped content slot.
     */
    val lambda2: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "⚡ Aceptar desafío del día",
            fontWeight = FontWeight.SemiBold,
        )
    }
    val lambda3: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "Vamos a hablar →",
            fontWeight = FontWeight.Bold,
        )
    }
    val lambda4: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Continuar la historia de Alex →")
    }
    val lambda5: @Composable (() -> Unit) = @Composable {
        Text(
            text = "👑 PLUS",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.ExtraBold,
        )
    }
    /**
     * Every callback is a no-op, so this dashboard only renders homePreviewModel and reacts to
     * nothing.
     */
    val lambda6: @Composable (() -> Unit) = @Composable {
        HomeDashboardContent(
            model = homePreviewModel,
            onPrimary = {},
            onSearch = { _: String -> },
            onSecondary = { },
            onTertiary = {},
            onNavigate = { _: Screen -> },
        )
    }
    /**
     * Same no-op callbacks as the default dashboard, but the copy switches on isPremium with 600
     * coins and 10 tests today, so the premium state renders alongside the default one.
     */
    val lambda7: @Composable (() -> Unit) = @Composable {
        HomeDashboardContent(
            model = homePreviewModel.copy(isPremium = true, coins = 600, testsToday = 10),
            onPrimary = {},
            onSearch = { _: String -> },
            onSecondary = { },
            onTertiary = {},
            onNavigate = { _: Screen -> },
        )
    }
}
