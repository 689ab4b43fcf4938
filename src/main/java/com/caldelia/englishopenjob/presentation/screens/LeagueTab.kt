package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.model.LeagueScope

/**
 * HISTORY has a null scope, so code reading scope must handle null.
 */
internal enum class LeagueTab(val label: String, val scope: LeagueScope?) {
    GROUP("Grupo", LeagueScope.GROUP),
    DIVISION("División", LeagueScope.DIVISION),
    GLOBAL("General", LeagueScope.GLOBAL),
    HISTORY("Historial", null),
}
