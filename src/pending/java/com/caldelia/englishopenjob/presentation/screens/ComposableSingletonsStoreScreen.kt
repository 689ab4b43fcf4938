/*
 * Renders StoreContent three times with hard-coded data. Each Surface lambda fills the screen with
 * the theme background and hands its content slot to a paired lambda. That lambda passes fixed
 * balances, a fixed selection set and a callback that does nothing. Two pairs show identical data:
 * 120 coins, 450 xp and badge_spark selected. The third pair shows a low balance with nothing
 * selected.
 */
@file:Suppress("ktlint:standard:filename")

package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * The content slot takes lambda2081025915 as a value, so the property is read each time this
 * lambda runs.
 */
internal val lambdaMinus550730784: @Composable () -> Unit =
    {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = lambda2081025915,
        )
    }

/**
 * remember keeps one callback instance across recompositions, so onSelectChanged stays stable. The
 * selection set is rebuilt on every composition.
 */
internal val lambda2081025915: @Composable () -> Unit =
    {
        val tmpSelectedSkus =
            setOf("badge_spark")
        val tmpOnSelectChanged =
            remember { { _: String -> } }
        StoreContent(
            coins = 120,
            xp = 450,
            starterRings = 1,
            focusTokens = 2,
            selectedSkus = tmpSelectedSkus,
            onSelectChanged = tmpOnSelectChanged,
        )
    }

internal val lambdaMinus1286600566: @Composable () -> Unit =
    {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = lambdaMinus2046284123,
        )
    }

/**
 * Same values as lambda2081025915.
 */
internal val lambdaMinus2046284123: @Composable () -> Unit =
    {
        val tmpSelectedSkus =
            setOf("badge_spark")
        val tmpOnSelectChanged =
            remember { { _: String -> } }
        StoreContent(
            coins = 120,
            xp = 450,
            starterRings = 1,
            focusTokens = 2,
            selectedSkus = tmpSelectedSkus,
            onSelectChanged = tmpOnSelectChanged,
        )
    }

internal val lambda1466999154: @Composable () -> Unit =
    {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = lambda656556557,
        )
    }

/**
 * With 5 coins, zero rings and tokens, and an empty set, this shows the low-balance state with
 * nothing selected.
 */
internal val lambda656556557: @Composable () -> Unit =
    {
        val tmpSelectedSkus =
            emptySet<String>()
        val tmpOnSelectChanged =
            remember { { _: String -> } }
        StoreContent(
            coins = 5,
            xp = 40,
            starterRings = 0,
            focusTokens = 0,
            selectedSkus = tmpSelectedSkus,
            onSelectChanged = tmpOnSelectChanged,
        )
    }
