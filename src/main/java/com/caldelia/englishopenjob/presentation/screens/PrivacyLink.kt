package com.caldelia.englishopenjob.presentation.screens

/** A labelled website link shown under a privacy item. */
internal data class PrivacyLink(val label: String, val url: String)
