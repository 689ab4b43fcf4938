/*
 * Holds three composable lambdas as vals of one object, so each is created once and every
 * reference shares the same instance.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.caldelia.englishopenjob.domain.model.LearningPets

internal object `ComposableSingletons$CompanionEvolutionModalKt` {

    /**
     * The RowScope receiver lets this label fill a Row-based content slot.
     */
    internal val `lambda$_1086954604`: @Composable RowScope.() -> Unit = {
        Text("Cerrar")
    }

    /**
     * Emits nothing, for a composable slot that must be supplied but should stay blank.
     */
    internal val `lambda$_1279829784`: @Composable () -> Unit = {}

    // Preview content: the Nova pet evolving at 320 XP, level 10
    internal val `lambda$_378105649`: @Composable () -> Unit = {
        PetEvolutionPreviewModal(LearningPets.nova, 320, 10, {})
    }
}
