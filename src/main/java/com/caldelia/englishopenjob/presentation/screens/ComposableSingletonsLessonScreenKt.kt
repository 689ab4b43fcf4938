package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas for LessonScreen: button and field labels, plus two ExerciseControls previews.

internal object ComposableSingletonsLessonScreenKt {
    /**
     * The RowScope receiver lets this label fill a Row-scoped content slot, such as a Button's.
     */
    val exitAndContinueLaterLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Salir y continuar después")
        }

    val answerFieldLabel: @Composable () -> Unit =
        @Composable {
            Text("Tu respuesta en el idioma elegido")
        }

    val emptyExerciseControlsPreview: @Composable () -> Unit =
        @Composable {
            // Empty text, false and null contrast with the filled values in
            // filledExerciseControlsPreview; the no-op callbacks keep the preview inert.
            Box(Modifier.padding(16.dp), Alignment.TopStart) {
                ExerciseControls(
                    previewExercise,
                    previewCatalog,
                    "",
                    false,
                    null,
                    {},
                    {},
                )
            }
        }

    val filledExerciseControlsPreview: @Composable () -> Unit =
        @Composable {
            Box(Modifier.padding(16.dp), Alignment.TopStart) {
                // Same 16dp frame as emptyExerciseControlsPreview, but with every argument filled in.
                ExerciseControls(
                    previewExercise,
                    previewCatalog,
                    "Adiós",
                    true,
                    "Hola",
                    {},
                    {},
                )
            }
        }
}
