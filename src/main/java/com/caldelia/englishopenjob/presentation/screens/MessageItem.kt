/*
 * Renders one chat message of a lazy list. When dynamicMascot is set, assistant lines are shown
 * through the companion pet, and other lines as plain bubbles. User messages get a score line
 * underneath.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.caldelia.englishopenjob.domain.model.LearningPet
import com.caldelia.englishopenjob.presentation.ChatMessage
import com.caldelia.englishopenjob.presentation.ConversationState
import com.caldelia.englishopenjob.presentation.components.CompanionMood
import com.caldelia.englishopenjob.presentation.components.CompanionSpeech

internal class MessageItem(
    private val items: List<ChatMessage>,
    private val dynamicMascot: Boolean,
    private val chat: ConversationState,
    private val pet: LearningPet,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val m = items[index]
        if (dynamicMascot && !m.user) {
            // Compared with chat.messages, so only the final message of the conversation shows the
            // pet.
            val isLast = index == chat.messages.lastIndex
            // The mood is CELEBRATE only on the last message and only when the latest feedback
            // scores at least 80. A missing score counts as 0, so the mood stays HAPPY.
            CompanionSpeech(
                pet = pet,
                text = m.text,
                mood = if (isLast && (chat.feedback.lastOrNull()?.score ?: 0) >= 80) CompanionMood.CELEBRATE else CompanionMood.HAPPY,
                showPet = isLast,
            )
        } else ChatBubble(m.text, m.user)
        if (m.user) {
            // Feedback is read at index / 2, which pairs each user message with one entry: a user
            // message at index 4 reads feedback 2. A null score prints only the assessment;
            // otherwise a prefix such as "85/100 · " comes first.
            chat.feedback.getOrNull(index / 2)?.let {
                Text(
                    "${it.score?.let { value -> "$value/100 · " }.orEmpty()}${it.assessment}",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
