/*
 * Builds composable lambdas that show PuzzleGame in memory, search and phrase modes with canned
 * run data and an answer callback that does nothing. Each content lambda places one PuzzleGame in
 * a column padded by 16 dp and aligned to the top start. Each surface lambda fills the available
 * space with the theme background and then calls its matching content lambda. The phrase mode
 * takes its run from previewPhraseRun, while the other modes share previewGameRun.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.caldelia.englishopenjob.domain.game.PuzzleMode

@Suppress("FunctionName", "ktlint:standard:function-naming")
val memoryPreviewContent: @Composable () -> Unit = {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // remember keeps one callback instance across recompositions, so PuzzleGame receives the
        // same reference each time rather than a new lambda.
        val onAnswer = remember {
            {
                // Both string arguments are discarded and the body is empty, so answers given in
                // the preview change no state.
                _: String, _: String,
                ->
            }
        }
        // MEMORY mode with the shared previewGameRun; the mode argument is what separates this
        // from the search content.
        PuzzleGame(
            mode = PuzzleMode.MEMORY,
            run = previewGameRun(),
            onAnswer = onAnswer,
        )
    }
}

/**
 * Fills the whole preview area and paints the theme background behind the memory content.
 */
@Suppress("FunctionName", "ktlint:standard:function-naming")
val memoryPreviewSurface: @Composable () -> Unit = {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        memoryPreviewContent()
    }
}

/**
 * Same layout, callback, mode and run as memoryPreviewContent, but a separate value, so editing
 * one leaves the other as it is.
 */
@Suppress("FunctionName", "ktlint:standard:function-naming")
val secondMemoryPreviewContent: @Composable () -> Unit = {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val onAnswer = remember {
            {
                _: String, _: String,
                ->
            }
        }
        PuzzleGame(
            mode = PuzzleMode.MEMORY,
            run = previewGameRun(),
            onAnswer = onAnswer,
        )
    }
}

@Suppress("FunctionName", "ktlint:standard:function-naming")
val secondMemoryPreviewSurface: @Composable () -> Unit = {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        secondMemoryPreviewContent()
    }
}

@Suppress("FunctionName", "ktlint:standard:function-naming")
val searchPreviewContent: @Composable () -> Unit = {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val onAnswer = remember {
            {
                _: String, _: String,
                ->
            }
        }
        // Same column, callback and run as the memory content; only the mode is SEARCH.
        PuzzleGame(
            mode = PuzzleMode.SEARCH,
            run = previewGameRun(),
            onAnswer = onAnswer,
        )
    }
}

@Suppress("FunctionName", "ktlint:standard:function-naming")
val searchPreviewSurface: @Composable () -> Unit = {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        searchPreviewContent()
    }
}

@Suppress("FunctionName", "ktlint:standard:function-naming")
val phrasePreviewContent: @Composable () -> Unit = {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val onAnswer = remember {
            {
                _: String, _: String,
                ->
            }
        }
        // Phrase mode is the only one fed by previewPhraseRun instead of previewGameRun.
        PuzzleGame(
            mode = PuzzleMode.PHRASE,
            run = previewPhraseRun(),
            onAnswer = onAnswer,
        )
    }
}

/**
 * Wraps the phrase content like the other surfaces, so every mode gets the same full-size themed
 * background.
 */
@Suppress("FunctionName", "ktlint:standard:function-naming")
val phrasePreviewSurface: @Composable () -> Unit = {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        phrasePreviewContent()
    }
}
