package com.caldelia.englishopenjob.presentation.components

import com.caldelia.englishopenjob.presentation.Screen

/**
 * One drawer entry of the shell: the screen it opens, its symbol and its label.
 */
internal data class Destination(
    val screen: Screen,
    val symbol: LearningSymbol,
    val label: String
)

/** The drawer's entries, in the order they are listed; LESSON and RESULTS are reached from lessons. */
internal val shellDestinations = listOf(
    Destination(Screen.HOME, LearningSymbol.HOME, "Inicio"),
    Destination(Screen.PATH, LearningSymbol.PATH, "Recorrido"),
    Destination(Screen.GAME, LearningSymbol.GAME, "Juegos"),
    Destination(Screen.REVIEW, LearningSymbol.REVIEW, "Repaso"),
    Destination(Screen.EXAMS, LearningSymbol.EXAMS, "Exámenes"),
    Destination(Screen.TALK, LearningSymbol.TALK, "Conversación"),
    Destination(Screen.JOBS, LearningSymbol.JOB, "Empleos sugeridos"),
    Destination(Screen.TRANSLATE, LearningSymbol.TRANSLATE, "Traductor de voz"),
    Destination(Screen.CAMERA_TRANSLATE, LearningSymbol.CAMERA_TRANSLATE, "Cámara traductora"),
    Destination(Screen.STORY, LearningSymbol.STORY, "Historia"),
    Destination(Screen.PETS, LearningSymbol.PET, "Compañeros"),
    Destination(Screen.STORE, LearningSymbol.REWARD, "Tienda"),
    Destination(Screen.PROFILE, LearningSymbol.PROFILE, "Mi perfil"),
    Destination(Screen.STATS, LearningSymbol.STATS, "Estadísticas"),
    Destination(Screen.PREMIUM, LearningSymbol.PLUS, "Plus"),
    Destination(Screen.ACCOUNT, LearningSymbol.ACCOUNT, "Cuenta"),
    Destination(Screen.NOTIFICATIONS, LearningSymbol.NOTIFICATIONS, "Notificaciones"),
    Destination(Screen.SUGGESTIONS, LearningSymbol.TARGET, "Sugerencias"),
    Destination(Screen.PRIVACY, LearningSymbol.PRIVACY, "Privacidad"),
)
