package com.caldelia.englishopenjob.domain.model

data class Profession(val id: String, val name: String)
