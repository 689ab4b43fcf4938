/*
 * Tops up a list of interview practice steps to ten entries by adding generic steps from a
 * per-language bank. Each step is a list of strings whose first element is the question, and
 * duplicates are detected by comparing InterviewEvaluation.normalized of those first elements.
 * complete keeps the caller's steps in their order and appends shuffled bank entries whose
 * questions are not already present. The bank is chosen from the primary subtag of the language
 * tag and falls back to English. isInterview is a separate substring test on an id and does not
 * interact with complete.
 */
package com.caldelia.englishopenjob.domain.usecase

import java.util.Locale
import kotlin.random.Random

/**
 * Holds no mutable state: the bank is built once and only read, and randomness comes in through a
 * parameter, so results depend only on the arguments passed to complete.
 */
object InterviewQuestions {
    /**
     * Target size for complete. It is a floor, not a cap: input that already has ten or more
     * unique steps is returned untouched, so fourteen unique steps stay fourteen.
     */
    const val COUNT = 10

    /**
     * Case-insensitive substring test, so "job-Interview-2" and "INTERVIEW" match while "intervw"
     * and the empty string do not.
     */
    fun isInterview(id: String): Boolean = id.contains("interview", ignoreCase = true)

    /**
     * Precondition: every step needs at least one element, because each step's first string is
     * read with it[0] and an empty inner list throws IndexOutOfBoundsException. The language
     * argument is a tag such as "fr-CA" or "pt". Passing a seeded Random makes the choice and
     * order of the added steps reproducible, which the default generator does not.
     */
    fun complete(
        steps: List<List<String>>,
        language: String,
        random: Random = Random.Default
    ): List<List<String>> {
        // distinctBy keeps the first step for each normalized question and preserves input order,
        // so when two steps collide the earlier one wins and later answers or hints are dropped.
        val unique = steps
            .distinctBy { InterviewEvaluation.normalized(it[0]) }
        // Enough unique steps already exist, so no bank lookup or shuffling happens and the
        // deduplicated list is returned as is, without trimming to COUNT.
        if (unique.size >= COUNT) return unique
        // Keys of the kept questions, normalized the same way, so a bank question is skipped when
        // it matches a caller question under the same comparison.
        val existing = unique.map { InterviewEvaluation.normalized(it[0]) }.toSet()
        // Reduces the tag to its lowercase primary part: "pt-BR" becomes "pt" and "EN" becomes
        // "en". Locale.ROOT keeps lowercasing independent of the device locale, for example the
        // Turkish dotless i. A tag without '-' is used whole, so "zh_TW" becomes "zh_tw", which is
        // not a bank key.
        val code = language.substringBefore('-').lowercase(Locale.ROOT)
        // Any code missing from the bank, including an empty string, falls back to English.
        // getValue cannot throw here while "en" stays in the bank.
        val generic = bank[code] ?: bank.getValue("en")
        // Shuffling first makes the added steps a random subset of the bank in random order.
        // Filtering and then taking fills only the missing slots. For example, with 4 unique input
        // steps, one of which matches a bank question, 11 candidates remain and the first 6 of
        // them are taken. Each bank has twelve entries, so if its questions are distinct after
        // normalization, at least 12 − u candidates survive for u input steps, which always covers
        // the 10 − u needed.
        val supplement = generic
            .shuffled(random)
            .filterNot { InterviewEvaluation.normalized(it[0]) in existing }
            .take(COUNT - unique.size)
        // Caller steps come first and bank steps follow, so the generated items are always at the
        // end of the list.
        return unique + supplement
    }

    /**
     * Maps a lowercase two-letter code to twelve steps of three strings. Each step holds a
     * question, a sample answer in the same language, and a hint written in Spanish, and the hint
     * is identical for the matching position in every language. New keys must be lowercase with no
     * region part, because lookup uses that form. The "en" entry must stay, since it is the
     * fallback read with getValue, and removing it would make any unknown code throw
     * NoSuchElementException.
     */
    private val bank = mapOf(
        "en" to listOf(
            listOf(
                "What interests you about this role?",
                "I want to apply my experience in customer service to help your team.",
                "Motiva tu respuesta con un ejemplo de lo que puedes aportar."
            ),
            listOf(
                "Tell me about a difficult problem you solved.",
                "A delivery was late, so I contacted the warehouse and found a replacement.",
                "Describe el problema, tu acción y el resultado."
            ),
            listOf(
                "Describe an achievement you are proud of.",
                "I created a checklist that helped our team reduce errors during stock checks.",
                "Menciona tu aportación personal y lo que logró el equipo."
            ),
            listOf(
                "How do you prioritize when two tasks are urgent?",
                "I compare deadlines and impact, then confirm the priority with my manager.",
                "Explica qué criterio usarías para decidir qué hacer primero."
            ),
            listOf(
                "Tell me about feedback that changed the way you work.",
                "A teammate said my updates were too long, so I started with deadlines and decisions.",
                "Cuenta qué cambiaste después de recibir la observación."
            ),
            listOf(
                "Describe a mistake and how you corrected it.",
                "I entered the wrong date, informed the customer and added a double check.",
                "Incluye cómo avisaste y qué hiciste para evitar que se repitiera."
            ),
            listOf(
                "How did you handle a disagreement with a colleague?",
                "I listened to my colleague, explained my concern and we agreed on a short trial.",
                "Explica cómo escuchaste a la otra persona y llegaron a un acuerdo."
            ),
            listOf(
                "Tell me about a tool you had to learn quickly.",
                "I learned to use a spreadsheet by practicing with sample data before my first report.",
                "Menciona cómo aprendiste la herramienta y para qué la usaste."
            ),
            listOf(
                "How would you respond to an unhappy customer?",
                "I would listen, confirm what went wrong and give the customer a clear next step.",
                "Describe la situación con el cliente y el siguiente paso que ofreciste."
            ),
            listOf(
                "What skill would you like to improve in this role?",
                "I want to improve my presentation skills by sharing monthly updates with the team.",
                "Identifica una habilidad y la acción que tomarías para desarrollarla."
            ),
            listOf(
                "What would you do in your first month on the team?",
                "I would meet the team, learn the current process and ask how success is measured.",
                "Explica qué harías para conocer el trabajo durante las primeras semanas."
            ),
            listOf(
                "Tell me about a decision you made with limited information.",
                "I compared the available data, asked a teammate and tested the safest option first.",
                "Compara las opciones y explica cómo decidiste."
            )
        ),
        "fr" to listOf(listOf("Qu’est-ce qui vous intéresse dans ce poste ?", "Je souhaite mettre mon expérience en service client au profit de votre équipe.", "Motiva tu respuesta con un ejemplo de lo que puedes aportar."), listOf("Parlez-moi d’un problème difficile que vous avez résolu.", "Une livraison était en retard, alors j’ai contacté l’entrepôt et trouvé une solution.", "Describe el problema, tu acción y el resultado."), listOf("De quelle réussite êtes-vous fier ou fière ?", "J’ai créé une liste de contrôle qui a réduit les erreurs de stock.", "Menciona tu aportación personal y lo que logró el equipo."), listOf("Comment fixez-vous vos priorités quand deux tâches sont urgentes ?", "Je compare les délais et leur impact, puis je confirme la priorité avec mon responsable.", "Explica qué criterio usarías para decidir qué hacer primero."), listOf("Quel retour vous a fait changer votre façon de travailler ?", "Une collègue trouvait mes comptes rendus trop longs. Je commence désormais par les échéances.", "Cuenta qué cambiaste después de recibir la observación."), listOf("Décrivez une erreur et la façon dont vous l’avez corrigée.", "J’ai saisi la mauvaise date, prévenu le client et ajouté une vérification.", "Incluye cómo avisaste y qué hiciste para evitar que se repitiera."), listOf("Comment avez-vous géré un désaccord avec un collègue ?", "J’ai écouté mon collègue, expliqué mon inquiétude et proposé un court essai.", "Explica cómo escuchaste a la otra persona y llegaron a un acuerdo."), listOf("Quel outil avez-vous dû apprendre à utiliser rapidement ?", "J’ai appris à utiliser un tableur avec des données d’exemple avant mon premier rapport.", "Menciona cómo aprendiste la herramienta y para qué la usaste."), listOf("Comment répondriez-vous à un client mécontent ?", "J’écouterais le client, je vérifierais le problème et je proposerais une prochaine étape.", "Describe la situación con el cliente y el siguiente paso que ofreciste."), listOf("Quelle compétence souhaitez-vous développer dans ce poste ?", "Je veux améliorer mes présentations en faisant un point mensuel avec l’équipe.", "Identifica una habilidad y la acción que tomarías para desarrollarla."), listOf("Que feriez-vous pendant votre premier mois dans l’équipe ?", "Je rencontrerais l’équipe, j’apprendrais le processus et je demanderais comment mesurer les résultats.", "Explica qué harías para conocer el trabajo durante las primeras semanas."), listOf("Quelle décision avez-vous prise avec peu d’informations ?", "J’ai comparé les données disponibles, consulté un collègue et testé l’option la moins risquée.", "Compara las opciones y explica cómo decidiste.")),
        "de" to listOf(listOf("Was interessiert Sie an dieser Stelle?", "Ich möchte meine Erfahrung im Kundenservice in Ihr Team einbringen.", "Motiva tu respuesta con un ejemplo de lo que puedes aportar."), listOf("Welches schwierige Problem haben Sie gelöst?", "Eine Lieferung war verspätet. Ich kontaktierte das Lager und fand Ersatz.", "Describe el problema, tu acción y el resultado."), listOf("Auf welchen Erfolg sind Sie stolz?", "Ich erstellte eine Checkliste, mit der unser Team Fehler bei der Inventur reduzierte.", "Menciona tu aportación personal y lo que logró el equipo."), listOf("Wie setzen Sie Prioritäten, wenn zwei Aufgaben dringend sind?", "Ich vergleiche Fristen und Auswirkungen und kläre die Priorität mit meiner Leitung.", "Explica qué criterio usarías para decidir qué hacer primero."), listOf("Welches Feedback hat Ihre Arbeitsweise verändert?", "Meine Berichte waren zu lang. Seit dem Feedback nenne ich zuerst die Fristen.", "Cuenta qué cambiaste después de recibir la observación."), listOf("Beschreiben Sie einen Fehler und wie Sie ihn korrigiert haben.", "Ich trug ein falsches Datum ein, informierte den Kunden und fügte eine Kontrolle hinzu.", "Incluye cómo avisaste y qué hiciste para evitar que se repitiera."), listOf("Wie haben Sie einen Konflikt mit einem Kollegen gelöst?", "Ich hörte zu, erklärte meine Bedenken und schlug einen kurzen Test vor.", "Explica cómo escuchaste a la otra persona y llegaron a un acuerdo."), listOf("Welches Werkzeug mussten Sie schnell erlernen?", "Ich übte mit Beispieldaten in einer Tabellenkalkulation, bevor ich meinen Bericht erstellte.", "Menciona cómo aprendiste la herramienta y para qué la usaste."), listOf("Wie würden Sie auf einen unzufriedenen Kunden reagieren?", "Ich würde zuhören, das Problem prüfen und dem Kunden den nächsten Schritt erklären.", "Describe la situación con el cliente y el siguiente paso que ofreciste."), listOf("Welche Fähigkeit möchten Sie in dieser Stelle verbessern?", "Ich möchte meine Präsentationsfähigkeit mit monatlichen Berichten im Team verbessern.", "Identifica una habilidad y la acción que tomarías para desarrollarla."), listOf("Was würden Sie im ersten Monat im Team tun?", "Ich würde das Team kennenlernen, die Abläufe verstehen und nach den Erfolgskriterien fragen.", "Explica qué harías para conocer el trabajo durante las primeras semanas."), listOf("Welche Entscheidung haben Sie mit wenigen Informationen getroffen?", "Ich verglich die Daten, fragte im Team nach und testete zuerst die sicherste Option.", "Compara las opciones y explica cómo decidiste.")),
        "it" to listOf(listOf("Cosa la interessa di questo ruolo?", "Vorrei usare la mia esperienza nel servizio clienti per aiutare il suo team.", "Motiva tu respuesta con un ejemplo de lo que puedes aportar."), listOf("Mi racconti di un problema difficile che ha risolto.", "Una consegna era in ritardo, quindi ho contattato il magazzino e trovato un sostituto.", "Describe el problema, tu acción y el resultado."), listOf("Di quale risultato va fiero?", "Ho creato una lista di controllo che ha ridotto gli errori durante l’inventario.", "Menciona tu aportación personal y lo que logró el equipo."), listOf("Come stabilisce le priorità quando due attività sono urgenti?", "Confronto le scadenze e l’impatto, poi confermo la priorità con il responsabile.", "Explica qué criterio usarías para decidir qué hacer primero."), listOf("Quale osservazione le ha fatto cambiare il modo di lavorare?", "I miei aggiornamenti erano troppo lunghi, così ho iniziato dalle scadenze.", "Cuenta qué cambiaste después de recibir la observación."), listOf("Descriva un errore e come lo ha corretto.", "Ho inserito una data errata, ho avvisato il cliente e ho aggiunto un controllo.", "Incluye cómo avisaste y qué hiciste para evitar que se repitiera."), listOf("Come ha gestito un disaccordo con un collega?", "Ho ascoltato il collega, spiegato il mio dubbio e proposto una breve prova.", "Explica cómo escuchaste a la otra persona y llegaron a un acuerdo."), listOf("Quale strumento ha dovuto imparare a usare velocemente?", "Ho imparato a usare un foglio di calcolo con dati di esempio prima della prima relazione.", "Menciona cómo aprendiste la herramienta y para qué la usaste."), listOf("Come risponderebbe a un cliente insoddisfatto?", "Ascolterei il cliente, verificherei il problema e gli proporrei il prossimo passo.", "Describe la situación con el cliente y el siguiente paso que ofreciste."), listOf("Quale competenza vorrebbe migliorare in questo ruolo?", "Vorrei migliorare le presentazioni condividendo un aggiornamento mensile con il team.", "Identifica una habilidad y la acción que tomarías para desarrollarla."), listOf("Cosa farebbe nel primo mese con il team?", "Conoscerei il team, imparerei il processo e chiederei come si misurano i risultati.", "Explica qué harías para conocer el trabajo durante las primeras semanas."), listOf("Quale decisione ha preso con poche informazioni?", "Ho confrontato i dati, consultato un collega e provato prima l’opzione più sicura.", "Compara las opciones y explica cómo decidiste.")),
        "pt" to listOf(listOf("O que interessa você nesta vaga?", "Quero usar minha experiência no atendimento ao cliente para ajudar a equipe.", "Motiva tu respuesta con un ejemplo de lo que puedes aportar."), listOf("Conte sobre um problema difícil que você resolveu.", "Uma entrega atrasou, então falei com o depósito e encontrei uma alternativa.", "Describe el problema, tu acción y el resultado."), listOf("Qual conquista deixa você mais orgulhoso?", "Criei uma lista de verificação que reduziu erros na contagem de estoque.", "Menciona tu aportación personal y lo que logró el equipo."), listOf("Como você decide a prioridade quando duas tarefas são urgentes?", "Comparo os prazos e o impacto e confirmo a prioridade com meu gestor.", "Explica qué criterio usarías para decidir qué hacer primero."), listOf("Que feedback mudou sua forma de trabalhar?", "Meus relatórios eram longos, então passei a começar com os prazos.", "Cuenta qué cambiaste después de recibir la observación."), listOf("Descreva um erro e como você o corrigiu.", "Informei o cliente sobre a data errada e passei a conferir os pedidos duas vezes.", "Incluye cómo avisaste y qué hiciste para evitar que se repitiera."), listOf("Como você lidou com uma divergência com um colega?", "Ouvi meu colega, expliquei minha preocupação e propus um teste curto.", "Explica cómo escuchaste a la otra persona y llegaron a un acuerdo."), listOf("Que ferramenta você precisou aprender a usar rapidamente?", "Aprendi a usar uma planilha praticando com dados de exemplo antes do primeiro relatório.", "Menciona cómo aprendiste la herramienta y para qué la usaste."), listOf("Como você responderia a um cliente insatisfeito?", "Eu ouviria o cliente, confirmaria o problema e explicaria o próximo passo.", "Describe la situación con el cliente y el siguiente paso que ofreciste."), listOf("Que habilidade você gostaria de desenvolver nesta vaga?", "Quero melhorar minhas apresentações compartilhando atualizações mensais com a equipe.", "Identifica una habilidad y la acción que tomarías para desarrollarla."), listOf("O que você faria no primeiro mês na equipe?", "Eu conheceria a equipe, aprenderia o processo e perguntaria como os resultados são medidos.", "Explica qué harías para conocer el trabajo durante las primeras semanas."), listOf("Que decisão você tomou com poucas informações?", "Comparei os dados, consultei um colega e testei primeiro a opção mais segura.", "Compara las opciones y explica cómo decidiste."))
    )
}
