/*
 * Joins a league through the container, passing the code before the id.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.AppContainer

suspend fun joinLeague(container: AppContainer, id: String, code: String) {
    container.league.join(code, id)
}
