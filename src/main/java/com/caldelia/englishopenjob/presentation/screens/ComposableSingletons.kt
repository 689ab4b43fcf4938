package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldelia.englishopenjob.presentation.Screen

/**
 * Holding these lambdas in an object creates each one once, so callers pass the same instance on
 * every recomposition.
 */
internal object ComposableSingletons {
    val trophyBadge: @Composable (() -> Unit) = @Composable {
        Box(contentAlignment = Alignment.Center) {
            Text("🏆", style = MaterialTheme.typography.titleMedium)
        }
    }
    /**
     * The RowScope receiver means this can only be invoked inside a Row-scoped content slot.
     */
    val acceptDailyChallengeLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "⚡ Aceptar desafío del día",
            fontWeight = FontWeight.SemiBold,
        )
    }
    val letsTalkLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "Vamos a hablar →",
            fontWeight = FontWeight.Bold,
        )
    }
    val continueAlexStoryLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Continuar la historia de Alex →")
    }
    val plusBadge: @Composable (() -> Unit) = @Composable {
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
    val homeDashboardPreview: @Composable (() -> Unit) = @Composable {
        HomeDashboardContent(
            model = homePreviewModel,
            onContinue = {},
            onSelectTrack = { _: String -> },
            onClaim = { },
            onChallenge = {},
            onNavigate = { _: Screen -> },
        )
    }
    /**
     * Same no-op callbacks as the default dashboard, with 600 coins and 10 exercises today, so a busy
     * day renders alongside the default one.
     */
    val busyHomeDashboardPreview: @Composable (() -> Unit) = @Composable {
        HomeDashboardContent(
            model = homePreviewModel.copy(coins = 600, exercisesToday = 10),
            onContinue = {},
            onSelectTrack = { _: String -> },
            onClaim = { },
            onChallenge = {},
            onNavigate = { _: Screen -> },
        )
    }

    // The login and session screens' lambdas (formerly ComposableSingletons.3.kt):
    /*
     * Holds the fixed Compose content used by the login and session screens as lambda values inside
     * one singleton object, so each call site passes the same lambda instance instead of building a
     * new one. Labels with a RowScope receiver fit button content slots, while plain lambdas fit icon
     * slots and headers. None of them hold state. The ones that read MaterialTheme resolve its colours
     * and typography when they are composed, so they follow whatever theme encloses them.
     */


    // ─── Button labels / slots ──────────────────────────────────────────────

    val retryLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Reintentar",
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Wraps UserIcon with no arguments in a receiver-less lambda, so it fits slots that expect a
     * plain composable.
     */
    val userIcon: @Composable () -> Unit = { UserIcon() }

    val forgotPasswordLabel: @Composable RowScope.() -> Unit = {
        Text("Olvidé mi contraseña")
    }

    /**
     * The RowScope receiver lets this be passed as button content. Its own inner Row centres the
     * icon, gap and text on both axes, whatever the outer row's alignment is.
     */
    val guestButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The tint comes from the theme's primary colour, which is read at composition time,
            // so it changes with the active colour scheme.
            GuestUserIcon(MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(10.dp))
            Text("Entrar como invitado", fontWeight = FontWeight.SemiBold)
        }
    }

    val sendAnotherCodeLabel: @Composable RowScope.() -> Unit = {
        Text("Enviar otro código")
    }

    val backToLoginLabel: @Composable RowScope.() -> Unit = {
        Text("Volver al inicio de sesión")
    }

    val hasVerificationCodeLabel: @Composable RowScope.() -> Unit = {
        Text("Tengo un código de verificación")
    }

    /**
     * The background comes before statusBarsPadding, so the brush and the shape with rounded
     * bottom corners reach under the status bar while the content is pushed below it. If the
     * background were moved after the paddings, the painted area would shrink to the content.
     */
    val brandHeader: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    BrandBrush,
                    RoundedCornerShape(bottomStart = 28.dp, bottomEnd = 28.dp)
                )
                .statusBarsPadding()
                .padding(start = 24.dp, end = 24.dp, top = 20.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            LoginBrand(Modifier.fillMaxWidth())
            // The newline forces two lines. A 34sp line height on a 30sp font and negative letter
            // spacing keep the headline tight.
            Text(
                text = "Tu voz.\nMás oportunidades.",
                color = DarkNavy,
                fontSize = 30.sp,
                lineHeight = 34.sp,
                letterSpacing = (-0.8).sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(
                text = "Inglés para tu día a día, tu trabajo y tu próxima entrevista.",
                color = SubtextColor,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    // ─── Greeting bubbles ───────────────────────────────────────────────────

    val helloBubbleText: @Composable () -> Unit = {
        Text(
            text = "hello! 👋",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 14.dp),
            color = Color.White,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Unlike helloBubbleText's fixed white, this text colour comes from the theme's
     * onSecondaryContainer role.
     */
    val letsPracticeBubbleText: @Composable () -> Unit = {
        Text(
            text = "Let's practice!",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    // ─── SessionScreen field icons ──────────────────────────────────────────

    val emailIcon: @Composable () -> Unit = { EmailIcon() }
    /**
     * Like emailIcon, these wrap argument-less icon composables so the same instance is reused on
     * every recomposition.
     */
    val keyIcon: @Composable () -> Unit = { KeyIcon() }
    val lockIcon: @Composable () -> Unit = { LockIcon() }

    // ─── SessionScreen ──────────────────────────────────────────────────────
    val sessionScreenPreview: @Composable () -> Unit = {
        SessionScreen(null, onEnterAsGuest = {})
    }
}

// The intro's title and tagline (formerly ComposableSingletons.2.kt):

/**
 * The AnimatedVisibilityScope receiver means this lambda can only run where that scope is
 * supplied, such as AnimatedVisibility content.
 */
internal val titleLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        buildAnnotatedString {
            // Two spans in one Text keep "EnglishOpenJob" a single word with no space, told apart
            // only by color.
            withStyle(SpanStyle(color = DarkTextColor)) {
                append("English")
            }
            withStyle(SpanStyle(color = PrimaryColor)) {
                append("OpenJob")
            }
        },
        fontSize = 36.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = (-0.5).sp,
    )
}

internal val taglineLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Line separator-like accent
        Box(
            modifier = Modifier
                .width(44.dp)
                .height(3.dp)
                .clip(RoundedCornerShape(50))
                .background(PrimaryColor)
        )
        Spacer(Modifier.height(14.dp))
        Text(
            text = "Tu voz. Más oportunidades.",
            color = SubtextColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.3.sp
        )
    }
}

/**
 * The fixed 400×700 dp box gives the preview a set canvas size whatever the preview host offers.
 */
internal val previewLambda: @Composable () -> Unit = {
    Box(
        modifier = Modifier.size(400.dp, 700.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // An empty onFinishIntro makes finishing the intro a no-op in the preview.
        IntroScreen(onFinishIntro = {})
    }
}
