/*
 * Holds ready-made composable lambdas, each wrapped once by composableLambdaInstance and stored as
 * a field of a single object, so every access returns the same instance instead of building a new
 * lambda. Most of them are short bold or plain text labels, one is a fixed-size emoji box, and the
 * last two render CompanionsScreenContent full-screen for two fixed pets. The fields share no
 * state and need no call order, so a caller picks whichever one has the parameter shape its slot
 * expects.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldelia.englishopenjob.domain.model.LearningPets

/** Shared composable lambdas used by the companions screen. */
internal object `ComposableSingletons$CompanionsScreenKt` {
    /**
     * Each field passes the number from its own name as the first argument of
     * composableLambdaInstance, so a change to one must be matched in the other. The RowScope
     * parameter is ignored and only gives the lambda a Function3 type, which lets it fit slots
     * declared as RowScope content.
     */
    internal val `lambda$-1297666008`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1297666008,
        false
    ) @Composable { _: RowScope ->
        Text(text = "🌟 Ver Evoluciones y Nivel 🚀", fontWeight = FontWeight.Bold)
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Takes no receiver, so it fits plain composable slots. The emoji is centered in a 44 by 44 dp
     * box, which keeps its footprint fixed whatever width the glyph itself has.
     */
    internal val `lambda$1471110344`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1471110344,
        false
    ) @Composable { Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.Center) {
        Text(text = "🎯", fontSize = 22.sp)
    } } as Function2<Composer, Int, Unit>

    internal val `lambda$-2087041708`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -2087041708,
        false
    ) @Composable { _: RowScope ->
        Text(
            text = "Comprobar respuesta",
            fontWeight = FontWeight.Bold
        )
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$416027755`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        416027755,
        false
    ) @Composable { _: RowScope ->
        Text(
            text = "Siguiente pregunta →",
            fontWeight = FontWeight.Bold
        )
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-268339137`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -268339137,
        false
    ) @Composable {
        // Plain label with the default font weight, unlike the bold RowScope labels around it.
        Text(text = "Todas")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-1345303640`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1345303640,
        false
    ) @Composable {
        Text(text = "Desbloqueadas")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$685605389`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        685605389,
        false
    ) @Composable { _: RowScope ->
        Text(
            text = "✓ Mascota activa en la app",
            fontWeight = FontWeight.Bold
        )
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-2127631551`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -2127631551,
        false
    ) @Composable { _: RowScope ->
        Text(text = "Desbloquear")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1301819137`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1301819137,
        false
    ) @Composable { _: RowScope ->
        Text(text = "Cancelar")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Renders the whole companions content with LearningPets.nova. The empty onSettingsClick makes
     * the settings action do nothing here.
     */
    internal val `lambda$-705209376`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -705209376,
        false
    ) @Composable {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The surrounding Box fills all available space and pins the content to its top-start
            // corner, so the content keeps its own size rather than being centered.
            CompanionsScreenContent(
                pet = LearningPets.nova,
                onSettingsClick = {}
            )
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Same layout as the previous field but with LearningPets.ghost, so the two differ only in the
     * pet passed in.
     */
    internal val `lambda$-474351862`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -474351862,
        false
    ) @Composable {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            CompanionsScreenContent(
                pet = LearningPets.ghost,
                onSettingsClick = {}
            )
        }
    } as Function2<Composer, Int, Unit>
}
