/*
 * Checks GuestProgressMerge.merge, which folds a guest's progress into an account's. Values are
 * compared rather than added, and entries that only one side has are kept.
 */
package com.caldelia.englishopenjob.domain.usecase

import com.caldelia.englishopenjob.domain.model.CompletedLesson
import com.caldelia.englishopenjob.domain.model.DayProgress
import com.caldelia.englishopenjob.domain.model.LearningEvent
import com.caldelia.englishopenjob.domain.model.Placement
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.model.WalletEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GuestProgressMergeTest {
    private val date = "2026-03-10"
    private val event = LearningEvent("session_completed", "2026-03-10T10:00:00Z", "lesson")

    @Test
    fun mergeKeepsTheBestOfEachSideWithoutAddingBalances() {
        val account = Progress(
            xp = 300, coins = 20, walletEntries = mapOf("quest" to WalletEntry(10, "account", date)),
            completed = mapOf("l1" to CompletedLesson("a", 2, 5), "l2" to CompletedLesson("a", 4, 5)),
            days = mapOf(date to DayProgress(exercises = 4, sessions = 2, xp = 50)),
            events = listOf(event), petBonds = mapOf("nova" to 3), placement = Placement(1, "a"),
        )
        val guest = Progress(
            xp = 120, coins = 45, walletEntries = mapOf("quest" to WalletEntry(99, "guest", date), "ad" to WalletEntry(5, "guest", date)),
            completed = mapOf("l1" to CompletedLesson("g", 3, 5), "l2" to CompletedLesson("g", 1, 5)),
            days = mapOf(date to DayProgress(exercises = 9, sessions = 1, xp = 20)),
            events = listOf(event), petBonds = mapOf("nova" to 7, "pip" to 1), placement = Placement(3, "g"),
            inventory = setOf("game_unlock:office", "pet_fun-robot", "pet_nova", "badge_spark"),
        )
        // xp 300 and coins 45 each come from the larger side; the account's quest wallet entry
        // wins over the guest's 99, and the guest-only ad entry is added.
        val merged = GuestProgressMerge.merge(account, guest)
        assertEquals(300, merged.xp)
        assertEquals(45, merged.coins)
        assertEquals("account", merged.walletEntries!!.getValue("quest").reason)
        assertTrue("ad" in merged.walletEntries!!)
        // Each lesson keeps its higher best score (l1 gets 3 from the guest, l2 gets 4 from the
        // account). Day counters merge field by field into exercises 9, sessions 2 and xp 50.
        assertEquals(listOf(3, 4), listOf("l1", "l2").map { merged.completed.getValue(it).best })
        assertEquals(DayProgress(exercises = 9, sessions = 2, xp = 50), merged.days[date])
        // An event present on both sides appears once; pet bonds keep the higher bond, and
        // placement keeps the higher level.
        assertEquals(listOf(event), merged.events)
        assertEquals(mapOf("nova" to 7, "pip" to 1), merged.petBonds)
        assertEquals(3, merged.placement?.level)
        // Of the guest's inventory only game_unlock:office and pet_fun-robot survive; pet_nova and
        // badge_spark are dropped.
        assertEquals(setOf("game_unlock:office", "pet_fun-robot"), merged.inventory)
        // Progress in another language cannot be merged.
        assertTrue(runCatching { GuestProgressMerge.merge(account, guest.copy(language = "fr")) }.isFailure)
    }
}
