/*
 * Renders the store screen with Jetpack Compose. StoreScreen copies the progress fields from
 * LearningUiState into StoreContent, together with the view model's purchase function, and
 * StoreContent keeps no state of its own. StoreContent draws a wallet card with balances, then one
 * card per entry in RewardEconomy.storeItems, in list order. Each item card works out from coins,
 * cost and ownership whether its buy button is enabled. A tap only passes the item id upward
 * through onPurchase, so the screen changes only when the caller supplies new state.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.components.CoinAmount
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction
import com.caldelia.englishopenjob.presentation.components.RewardedCoinButton
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme

/**
 * Only maps state to parameters; the item id reaches LearningViewModel.purchase unchanged through
 * the method reference.
 */
@Composable
fun StoreScreen(
    ui: LearningUiState,
    vm: LearningViewModel,
    rewarded: RewardedCoinAction? = null,
) = StoreContent(
    coins = ui.progress.coins,
    xp = ui.progress.xp,
    streakFreezes = ui.progress.streakFreezes,
    xpBoosts = ui.progress.xpBoosts,
    gameLives = ui.progress.gameLives,
    inventory = ui.progress.inventory,
    onPurchase = vm::purchase,
    rewarded = rewarded,
)

/**
 * Kept separate from StoreScreen so previews can pass plain values without a view model; the
 * previews omit gameLives, so it falls back to 0.
 */
@Composable
fun StoreContent(
    coins: Int,
    xp: Int,
    streakFreezes: Int,
    xpBoosts: Int,
    gameLives: Int = 0,
    inventory: Set<String>,
    onPurchase: (String) -> Unit,
    rewarded: RewardedCoinAction? = null,
) {
    Page(title = "Tienda y recompensas", subtitle = "Usa monedas ganadas aprendiendo. El XP nunca se gasta.") {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            WalletCard(coins, xp, streakFreezes, xpBoosts, rewarded)
            Text("Artículos", Modifier.padding(start = 4.dp, top = 4.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // Each item's id serves both as the ownership key checked against inventory and as the
            // argument handed to onPurchase.
            RewardEconomy.storeItems.forEach { item ->
                // Only non-repeatable items can be owned
                val owned = !item.repeatable && item.id in inventory
                // Only the item with id "life_pack" gets the reserve count appended; with
                // gameLives = 3 its text ends in "Tienes 3 en reserva.", and with the default of 0
                // it ends in "Tienes 0 en reserva."
                StoreItemCard(
                    title = item.title,
                    description = if (item.id == "life_pack") "${item.description} Tienes $gameLives en reserva." else item.description,
                    cost = item.cost,
                    coins = coins,
                    owned = owned,
                    onPurchase = { onPurchase(item.id) },
                )
            }
        }
    }
}

/**
 * Shows the balance, derived level and consumable counts, and places the rewarded-coin button
 * beside the balance; the rewarded action is passed on as is, including null.
 */
@Composable
private fun WalletCard(coins: Int, xp: Int, streakFreezes: Int, xpBoosts: Int, rewarded: RewardedCoinAction?) {
    val shape = RoundedCornerShape(28.dp)
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow, contentColor = MaterialTheme.colorScheme.onSurface),
        shape = shape,
    ) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text("Tu saldo", style = MaterialTheme.typography.labelLarge)
                    // The coin count is shown as a plain integer string, with no grouping
                    // separators.
                    CoinAmount(coins.toString(), iconSize = 24.dp, style = MaterialTheme.typography.displaySmall)
                    Text("monedas", style = MaterialTheme.typography.bodySmall)
                }
                RewardedCoinButton(rewarded)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                StatTile(emoji = "⭐", value = xp.toString(), label = "XP", modifier = Modifier.weight(1f))
                // Level is not stored; RewardEconomy.level derives it from xp on every
                // recomposition, so it follows any change in XP.
                StatTile(emoji = "🏅", value = RewardEconomy.level(xp).toString(), label = "Nivel", modifier = Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                StatTile(emoji = "🛡️", value = streakFreezes.toString(), label = "Protectores", modifier = Modifier.weight(1f))
                StatTile(emoji = "⚡", value = xpBoosts.toString(), label = "Boosts XP", modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Value and label are each limited to one ellipsized line, so two tiles with equal weight keep the
 * same three-line layout even when a number grows long.
 */
@Composable
private fun StatTile(emoji: String, value: String, label: String, modifier: Modifier = Modifier) = Card(
    modifier = modifier,
    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.72f), contentColor = MaterialTheme.colorScheme.onSurface),
    shape = RoundedCornerShape(18.dp),
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(emoji, style = MaterialTheme.typography.titleMedium)
        Text(
            value,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun StoreItemCard(
    title: String,
    description: String,
    cost: Int,
    coins: Int,
    owned: Boolean,
    onPurchase: () -> Unit,
) {
    // Equal balance and cost count as affordable; for example, coins 70 and cost 100 make this
    // false, which disables the button and shows a shortfall of 30.
    val enough = coins >= cost
    val shape = RoundedCornerShape(22.dp)
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = if (owned) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surfaceContainerLow),
        shape = shape,
    ) {
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text(description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // The shortfall line appears only for unowned items; an owned item never shows a
                // missing amount, whatever the balance.
                if (!owned && !enough) Text(
                    "Te faltan ${cost - coins} monedas",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // A disabled Button ignores clicks, so onPurchase fires only for an item that is both
            // unowned and affordable.
            Button(onClick = onPurchase, enabled = !owned && enough, shape = RoundedCornerShape(14.dp)) {
                // Once owned, the price is replaced by a check label.
                if (owned) Text("✓ Comprado") else CoinAmount(cost.toString())
            }
        }
    }
}

@LightDarkPreviews
@Composable
private fun StoreScreenPreview() = EnglishOpenJobTheme {
    // Sample with a large balance, two inventory ids and a rewarded action whose label contains a
    // line break, so the owned state, affordable items and a two-line button label all appear.
    StoreContent(
        coins = 840,
        xp = 780,
        streakFreezes = 1,
        xpBoosts = 2,
        inventory = setOf("theme_ocean", "xp_boost"),
        onPurchase = {},
        rewarded = RewardedCoinAction("Ver anuncio\ny ganar +10"),
    )
}

@Preview(showBackground = true, widthDp = 393, heightDp = 852, locale = "en")
@Composable
private fun StoreScreenLowCoinsPreview() = EnglishOpenJobTheme {
    // With 70 coins, any item costing more than 70 shows the shortfall text and a disabled button;
    // the lack of a rewarded action exercises the null case.
    StoreContent(coins = 70, xp = 780, streakFreezes = 1, xpBoosts = 2, inventory = setOf("theme_ocean"), onPurchase = {})
}

@Preview(showBackground = true, widthDp = 640, heightDp = 360)
@Composable
private fun StoreScreenDarkPreview() = EnglishOpenJobTheme {
    // An empty inventory means no item is drawn as owned; the 640 by 360 size shows the layout on
    // a wide, short screen.
    StoreContent(coins = 840, xp = 780, streakFreezes = 1, xpBoosts = 2, inventory = emptySet(), onPurchase = {})
}
