/*
 * Holds composable lambdas that build a fixed sample of the crossword game screen, with hard-coded
 * text and numbers and callbacks that do nothing. `lambda-15` puts `lambda-14` on a Surface filled
 * with the theme background. `lambda-14` hands `lambda-13` to CrosswordPage. `lambda-13` stacks a
 * progress header, the board and four CrosswordCard sections, and three of those cards reuse
 * `lambda-10` to `lambda-12`. Colors depend on isDarkSurface(), which is checked again each time
 * the content composes.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The emoji sits centered in a fixed 48dp square, so its tile keeps the same size whatever the
 * glyph's own width.
 */
val `lambda-1`: @Composable () -> Unit =  {
    Box(modifier = Modifier.size(48.dp),
        contentAlignment = Alignment.Center) {
        Text(text = "🧩",
            fontSize = 24.sp)
    }
}

/**
 * Lambdas 2 to 6, 8 and 9 are text-only content for slots with a RowScope receiver; 2, 5 and 9 set
 * bold weight and the rest keep the default.
 */
val `lambda-2`: @Composable RowScope.() -> Unit =  {
    Text(text = "Guardar progreso",
        fontWeight = FontWeight.Bold)
}

val `lambda-3`: @Composable RowScope.() -> Unit =  {
    Text(text = "Elegir juego")
}

val `lambda-4`: @Composable RowScope.() -> Unit =  {
    Text(text = "Ver mi progreso")
}

val `lambda-5`: @Composable RowScope.() -> Unit =  {
    Text(text = "Seguir jugando",
        fontWeight = FontWeight.Bold)
}

val `lambda-6`: @Composable RowScope.() -> Unit =  {
    Text(text = "Elegir juego")
}

/**
 * Center alignment only shows because fillMaxWidth makes the Text span the whole width of its
 * parent.
 */
val `lambda-7`: @Composable () -> Unit =  {
    Text(text = "Missing word",
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center)
}

val `lambda-8`: @Composable RowScope.() -> Unit =  {
    Text(text = "Pista")
}

val `lambda-9`: @Composable RowScope.() -> Unit =  {
    Text(text = "Check",
        fontWeight = FontWeight.Bold)
}

/**
 * Shows one line of each feedback kind, Good and Bad, so both styles appear side by side.
 */
val `lambda-10`: @Composable ColumnScope.() -> Unit =  {
    FeedbackLine(text = "✓ A pen is used to write.",
        kind = FeedbackKind.Good)
    FeedbackLine(text = "✗ Not quite, try again. Inténtalo otra vez.",
        kind = FeedbackKind.Bad)
}

/**
 * Every callback is an empty lambda, so buttons in this sample respond to taps without effect.
 */
val `lambda-11`: @Composable ColumnScope.() -> Unit =  {
    ResultContent(120,
        40,
        15,
        false,
        false,
        onPlayAgain = {  },
        onChooseGame = {  },
        onViewProgress = {  },
        onBack = {  })
}

val `lambda-12`: @Composable ColumnScope.() -> Unit =  {
    PauseContent(onResume = {  },
        onBack = {  })
}

/**
 * The header's fill color and the accent both come from isDarkSurface(), so the sample follows
 * light or dark surfaces.
 */
val `lambda-13`: @Composable ColumnScope.() -> Unit =  {
    ProgressHeader(livesLeft = 3,
        clueCount = 10,
        progress = 0.3f,
        fillColor = if (isDarkSurface()) GreenDark else GreenLight)
    PreviewBoard()
    val accent: Color = if (isDarkSurface()) AccentDark else AccentLight
    CrosswordCard {
        // remember keeps one FocusRequester across recompositions, so focus requests always target
        // the same field.
        ClueBody(3,
            true,
            3,
            4,
            10,
            buildAnnotatedString {
                // The sentence is built in three parts, and only the middle blank gets a style.
                append("I write with a ")
                // The blank uses the accent color, underline and bold, which sets it apart from
                // the plain text around it.
                withStyle(SpanStyle(color = accent,
                    textDecoration = TextDecoration.Underline,
                    fontWeight = FontWeight.Bold)) {
                    append(" _____ ")
                }
                // The leading space in this part and the spaces padded around the blank keep the
                // words apart once they are joined.
                append(" every day.")
            },
            "PE",
            {  },
            false,
            false,
            remember { FocusRequester() },
            accent,
            {  },
            {  },
            "Pista: empieza con «P» y termina con «N».",
            FeedbackKind.Hint)
    }
    CrosswordCard(`lambda-10`)
    CrosswordCard(`lambda-11`)
    CrosswordCard(`lambda-12`)
}

/**
 * Wraps the sample content in the page layout that the real screen uses.
 */
val `lambda-14`: @Composable () -> Unit =  {
    CrosswordPage(`lambda-13`)
}

/**
 * The Surface gives the sample the theme background, since the page does not paint one by itself.
 */
val `lambda-15`: @Composable () -> Unit =  {
    Surface(color = MaterialTheme.colorScheme.background,
        content = `lambda-14`)
}
