package com.caldelia.englishopenjob.presentation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.caldelia.englishopenjob.data.EnglishOpenJobAds

import kotlinx.coroutines.flow.FlowCollector

/**
 * Ignores the emitted Int itself, so every emission prepares the ads again and bumps the counter,
 * even if readiness is unchanged.
 */
internal class AdRulesCollector<T>(
    private val ads: EnglishOpenJobAds,
    private val adRulesReady: MutableState<Boolean>,
    private val adContextRefresh: MutableIntState,
) : FlowCollector<Int> {
    // Stores whether ad rules are ready, then bumps the counter so ad context is refreshed.
    override suspend fun emit(value: Int) {
        adRulesReady.value = ads.prepare()
        // This runs after the flag is stored, so observers of the counter see the new readiness.
        adContextRefresh.intValue = adContextRefresh.intValue + 1
    }
}
