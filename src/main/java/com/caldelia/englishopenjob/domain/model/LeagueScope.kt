/*
 * Enumerates three fixed scopes, GROUP, DIVISION and GLOBAL, in declaration order.
 */
package com.caldelia.englishopenjob.domain.model

enum class LeagueScope {
    GROUP,
    DIVISION,
    GLOBAL,
}
