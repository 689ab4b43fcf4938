/*
 * Keeps fixed composable lambdas as properties of one object, so each label, title or sample
 * screen exists once and can be passed into a content slot. Most are a single Text call. Their
 * receiver is RowScope, LazyItemScope or none, and that type decides which slots accept them.
 * hablarButton reuses hablarLabel as its content. conversationContent lays out a sample
 * conversation from fixed data and empty callbacks, and conversationSurface draws it over the
 * theme background.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsConversationScreen {
    /**
     * The RowScope receiver lets these lambdas be passed straight as a button's content, as
     * hablarButton does with hablarLabel.
     */
    val volverAConsultarLabel: @Composable (RowScope.() -> Unit) = {
        Text("Volver a consultar")
    }

    val irALeccionesLabel: @Composable (RowScope.() -> Unit) = {
        Text("Ir a mis lecciones")
    }

    val salirLabel: @Composable (RowScope.() -> Unit) = {
        Text("Salir")
    }

    /**
     * This has no receiver, so it fits slots typed as plain composable lambdas rather than row
     * content.
     */
    val terminarConversacionTitle: @Composable (() -> Unit) = {
        Text("¿Terminar la conversación?")
    }

    val cerrarPracticaMessage: @Composable (() -> Unit) = {
        Text("Se cerrará esta práctica y no se generará el informe de un intento incompleto.")
    }

    val terminarLabel: @Composable (RowScope.() -> Unit) = {
        Text("Terminar")
    }

    val seguirPracticandoLabel: @Composable (RowScope.() -> Unit) = {
        Text("Seguir practicando")
    }

    /**
     * This shows the same text as salirLabel but is a separate lambda value.
     */
    val salirDialogLabel: @Composable (RowScope.() -> Unit) = {
        Text("Salir")
    }

    /**
     * The LazyItemScope receiver means this can only be invoked where a lazy list item scope is in
     * effect.
     */
    val resumenTitle: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "Tu resumen de práctica",
            style = MaterialTheme.typography.titleLarge,
        )
    }

    val practicaGuiadaLabel: @Composable (RowScope.() -> Unit) = {
        Text("Continuar con práctica guiada")
    }

    val escucharPreguntaLabel: @Composable (RowScope.() -> Unit) = {
        Text("Escuchar pregunta")
    }

    val verPistaLabel: @Composable (RowScope.() -> Unit) = {
        Text("Ver pista")
    }

    val ideaParaResponderTitle: @Composable (() -> Unit) = {
        Text("Una idea para responder")
    }

    val entendidoLabel: @Composable (RowScope.() -> Unit) = {
        Text("Entendido")
    }

    val tuRespuestaTitle: @Composable (() -> Unit) = {
        Text("Tu respuesta")
    }

    val enviarLabel: @Composable (RowScope.() -> Unit) = {
        Text("Enviar")
    }

    /**
     * This is the only label in the object that sets a font weight.
     */
    val elegirOtraSituacionLabel: @Composable (RowScope.() -> Unit) = {
        Text("Elegir otra situación", fontWeight = FontWeight.Bold)
    }

    val hablarLabel: @Composable (RowScope.() -> Unit) = {
        Text("Hablar")
    }

    /**
     * The onClick is empty, so pressing this button does nothing. It fills the available width and
     * shows hablarLabel as its content.
     */
    val hablarButton: @Composable (() -> Unit) = {
        OutlinedButton(
            onClick = { },
            modifier = Modifier.fillMaxWidth(),
            content = hablarLabel
        )
    }

    // Pantalla de conversación de muestra con datos fijos y acciones vacías.
    val conversationContent: @Composable (() -> Unit) = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = "Habla con IA", style = MaterialTheme.typography.headlineMedium)

            // This passes fixed positional values and an empty onClick, so the card shows sample
            // data and has no action.
            ScenarioCard(
                "☕",
                "Pedir un café",
                "Practica cómo ordenar tu bebida favorita.",
                4,
                onClick = { }
            )

            // The progress value is a lambda returning a constant 0.25f, so the bar always stays
            // at that fraction whatever the label says.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Turno 2 de 4", style = MaterialTheme.typography.labelMedium)
                LinearProgressIndicator(
                    progress = { 0.25f },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                )
            }

            // The isUser flag separates the two speakers: false for the other party's line, true
            // for the user's.
            ChatBubble(text = "Hi! What can I get for you today?", isUser = false)
            ChatBubble(text = "I would like a coffee with milk, please.", isUser = true)

            // The call mixes positional and named arguments. Every callback is empty, and
            // speechButton receives hablarButton, whose own click also does nothing.
            ComposerCard(
                1,
                "Di qué tamaño quieres tu bebida.",
                text = "A large latte, please.",
                "A small coffee",
                { },
                true,
                { },
                speechButton = hablarButton
            )

            // The banner receives only an empty callback.
            DoneBanner({ })

            // Named original and corrected come first, followed by two positional strings and the
            // named goodWords list.
            FeedbackCard(
                original = "I want coffee with milk",
                corrected = "Mejor: I would like a coffee with milk.",
                "I would like a coffee with milk, please.",
                "Usa 'I would like' para sonar más amable.",
                goodWords = listOf("coffee", "milk", "please")
            )
        }
    }

    val conversationSurface: @Composable (() -> Unit) = {
        Surface(color = MaterialTheme.colorScheme.background) {
            // The content is invoked inside the Surface so it picks up the background color set
            // here.
            conversationContent()
        }
    }
}
