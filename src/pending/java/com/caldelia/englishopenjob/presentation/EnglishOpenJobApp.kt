package com.caldelia.englishopenjob.presentation

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction
import com.caldelia.englishopenjob.presentation.components.RewardedCoinButton

/**
 * The lock prefix appears only while coins are below cost. For example, 10 coins at cost 30 gives
 * "🔒 30 monedas".
 */
private fun coinAccessLabel(coins: Int, cost: Int): String =
    "${if (coins >= cost) "" else "🔒 "}${cost} monedas"

private fun toolStatus(
    ui: LearningUiState,
    premium: Boolean,
    tool: RewardEconomy.PracticeTool
): String = when {
    // An unlocked tool reads "Desbloqueado" even for Plus users, since this branch is checked
    // first. The coin price only shows when neither case applies.
    RewardEconomy.toolUnlocked(ui.progress, tool) -> "Desbloqueado"
    premium -> "Incluido en Plus"
    else -> coinAccessLabel(ui.progress.coins, tool.cost)
}

// Unlock screen for a practice tool: shows the coin balance, the price, the missing coins
// and the buttons to unlock it, earn more coins or open Plus.
@Composable
private fun PracticeToolUnlock(
    coins: Int,
    tool: RewardEconomy.PracticeTool,
    viewModel: LearningViewModel,
    coinAction: RewardedCoinAction
) {
    // Clamped at zero so a surplus never shows as a negative shortfall. For example, cost 50 with
    // 30 coins gives 20, while 80 coins gives 0.
    val missing = (tool.cost - coins).coerceAtLeast(0)
    // Every tool other than TRANSLATOR gets the second description.
    val description = if (tool == RewardEconomy.PracticeTool.TRANSLATOR)
        "Escucha una pregunta en inglés, lee en español y prepara tu respuesta en inglés."
    else "Apunta a un aviso, menú o documento. Compara el texto detectado con su traducción."
    Page(tool.title, description) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🪙 $coins monedas", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            RewardedCoinButton(coinAction)
        }
        Text("Desbloqueo por única vez · ${tool.cost} monedas. También está incluida en Plus.")
        // Enabled only when coins cover the full cost.
        Button({ viewModel.unlockTool(tool) }, enabled = missing == 0) {
            Text("Desbloquear · ${tool.cost} monedas")
        }
        if (missing > 0) {
            Text("Te faltan $missing monedas.")
            TextButton({ viewModel.navigate(Screen.PATH) }) { Text("Ganar coins") }
        }
        OutlinedButton({ viewModel.navigate(Screen.PREMIUM) }) { Text("Obtener acceso sin anuncios") }
    }
}
