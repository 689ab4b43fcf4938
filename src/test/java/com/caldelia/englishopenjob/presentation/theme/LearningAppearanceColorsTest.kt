/*
 * Checks which color scheme learningAppearanceColors returns. When its third argument is true, it
 * returns the CaldeLia light or dark scheme object itself, whatever the theme. Otherwise it
 * returns the theme's own schemes: CUSTOM_DARK gives the very object from customDarkColors, DARK
 * shares its primary, and light schemes differ from theme to theme.
 */
package com.caldelia.englishopenjob.presentation.theme

import com.caldelia.englishopenjob.branding.CaldeLiaColors
import com.caldelia.englishopenjob.domain.model.LearningTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test

class LearningAppearanceColorsTest {
    @Test
    fun caldeLiaReplacesTheThemeAndEachModeHasItsOwnScheme() {
        assertSame(CaldeLiaColors.light, learningAppearanceColors(LearningTheme.OCEAN, AppearanceMode.LIGHT, true))
        assertSame(CaldeLiaColors.dark, learningAppearanceColors(LearningTheme.OCEAN, AppearanceMode.CUSTOM_DARK, true))
        assertSame(LearningTheme.OCEAN.customDarkColors(), learningAppearanceColors(LearningTheme.OCEAN, AppearanceMode.CUSTOM_DARK, false))
        val light = learningAppearanceColors(LearningTheme.CORAL, AppearanceMode.LIGHT, false)
        val dark = learningAppearanceColors(LearningTheme.CORAL, AppearanceMode.DARK, false)
        assertEquals(LearningTheme.CORAL.customDarkColors().primary, dark.primary)
        assertNotEquals(light.background, dark.background)
        assertNotEquals(light.primary, learningAppearanceColors(LearningTheme.MINT, AppearanceMode.LIGHT, false).primary)
    }
}
