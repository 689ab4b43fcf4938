package com.caldelia.englishopenjob.domain.repository

/** Nivel contratado. */
enum class Plan { FREE, PREMIUM }
