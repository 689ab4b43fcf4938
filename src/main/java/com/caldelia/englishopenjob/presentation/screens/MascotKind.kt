package com.caldelia.englishopenjob.presentation.screens

/**
 * Adding or reordering constants shifts their ordinal values.
 */
enum class MascotKind { Ghost, Cactus, Coffee, Pickle, Toast, Axolotl, Robot, Dragon, Octopus }
