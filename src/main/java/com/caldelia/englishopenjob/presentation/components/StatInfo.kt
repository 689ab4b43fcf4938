/*
 * Holds the fixed info-sheet content for each stat. Every entry carries a title and a body, plus
 * optional rows and a footnote, which default to an empty list and null. The reward amounts are
 * plain display text, and nothing here computes or checks them, so changing the game logic will
 * not update them.
 */
package com.caldelia.englishopenjob.presentation.components

// Textos informativos que se muestran para cada estadística.
enum class StatInfo(
    val title: String,
    val body: String,
    val rows: List<StatInfoRow> = emptyList(),
    val footnote: String? = null
) {
    /**
     * Streak milestones and their rewards are listed as text only. The footnote says milestones
     * are granted automatically.
     */
    STREAK(
        title = "🔥 Racha de días",
        body = "Tu racha cuenta los días seguidos que practicas inglés. Completa una lección, " +
                "un juego o un repaso cada día para mantenerla y hacerla crecer. " +
                "Si dejas pasar un día, la racha vuelve a empezar.",
        rows = listOf(
            StatInfoRow("🔥", "3 días", "+5 🪙"),
            StatInfoRow("🔥", "7 días", "+15 🪙 · 1 protector"),
            StatInfoRow("🔥", "14 días", "+20 🪙"),
            StatInfoRow("🏆", "30 días", "+30 🪙 · insignia"),
            StatInfoRow("💯", "100 días", "+100 🪙")
        ),
        footnote = "Los hitos se entregan solos al llegar al día."
    ),
    /**
     * Daily coin sources, with the daily learning cap stated only in the footnote text.
     */
    COINS(
        title = "🪙 Monedas",
        body = "Ganas monedas cada día practicando. Esto es lo que puedes conseguir:",
        rows = listOf(
            StatInfoRow("📖", "Lección del día", "+5 primera · +2 perfecta · +5 reto"),
            StatInfoRow("🎮", "Juego del día", "+15"),
            StatInfoRow("✅", "Misiones diarias", "+10 · +15 · +10"),
            StatInfoRow("🎁", "Cofre diario", "+20 al completarlas")
        ),
        footnote = "Las monedas de aprendizaje tienen un tope de 100 al día."
    ),
    /**
     * Notification categories. The footnote points push settings to the account screen.
     */
    NOTIFICATIONS(
        title = "🔔 Notificaciones",
        body = "Te avisamos de todo lo que pasa en tu aprendizaje. Esto es lo que puede llegar:",
        rows = listOf(
            StatInfoRow("📚", "Repasos", "cuando toca revisar"),
            StatInfoRow("🏆", "Logros", "al completar metas"),
            StatInfoRow("🔥", "Racha", "avisos de tu racha"),
            StatInfoRow("🎁", "Novedades", "noticias de la app")
        ),
        footnote = "Toca una notificación para ir directo a ella. Los avisos push se activan desde tu cuenta."
    )
}
