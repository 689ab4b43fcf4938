/*
 * Applies profile edits to saved progress through ProgressWriter.commit, each passed as a
 * transform of the current progress, with some calls also naming a screen. Bad input is either
 * reported through the store before any commit or raised inside the transform by require or
 * checkNotNull.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.model.LearningPets
import com.caldelia.englishopenjob.domain.model.LearningTheme
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.Screen

class ProfileCoordinator(
    private val store: LearningStore,
    private val writer: ProgressWriter
) {
    fun saveProfile(profile: Profile) {
        if (profile.name.isBlank()) {
            store.notify("Escribe tu nombre.")
            return
        }
        writer.commit(Screen.HOME) { progress ->
            progress.copy(
                profile = profile,
                placement = if (progress.profile?.level == profile.level) progress.placement else null
            )
        }
    }

    fun setTheme(theme: String) {
        // An unknown theme code matches no entry, so nothing is committed and no message is shown.
        LearningTheme.entries.firstOrNull { it.code == theme }?.let { selected ->
            writer.commit { current ->
                current.copy(profile = current.profile?.copy(theme = selected.code))
            }
        }
    }

    fun selectCompanion(id: String) {
        val companion = LearningPets.byId(id)
        writer.commit { current ->
            require(RewardEconomy.petUnlocked(current, companion.id)) { "Aún no puedes elegir a ${companion.name}." }
            // Without a profile, a default guest profile is created so that the companion can
            // still be stored.
            val profile = current.profile ?: Profile("Invitado")
            current.copy(profile = profile.copy(companion = companion.id))
        }
    }

    fun selectTrack(track: String) {
        writer.commit(Screen.PATH) { current ->
            val profile = checkNotNull(current.profile)
            current.copy(profile = profile.copy(track = track))
        }
    }
}
