/*
 * Builds suggested practice roles for a user profile from a fixed catalogue keyed by profession
 * string. forProfile takes the role list from roles and then sets languageNeed and matchReason on
 * a copy of each role. Each role gets its own practice phrase pair plus two shared interview
 * phrase pairs, and it gets the general STAR hints when no hints are passed. tipsFor reads a
 * separate and smaller table, so a profession such as "health" has its own roles but falls to the
 * generic tips. Unknown profession strings get a generic pair of roles and generic tips instead of
 * an empty list.
 */
package com.caldelia.englishopenjob.domain.usecase

/**
 * Catálogo de puestos sugeridos según la profesión principal del perfil.
 * Cada puesto incluye frases para practicar y consejos de entrevista; al pedirlos
 * para un perfil se añaden notas locales según el nivel y el orden en la lista.
 */
object SuggestedJobs {

    /**
     * The result always has as many entries as roles returns for the profession: three for
     * "programming" and two otherwise. For example, "programming" with level 1 and languageName
     * "inglés" gives three jobs, each with languageNeed "Preguntas frecuentes de entrevista en
     * inglés".
     */
    fun forProfile(profession: String, level: Int, languageName: String): List<SuggestedJob> {
        // The note depends only on the level and is shared by every returned role. The level is
        // not validated, so every value maps to one of three bands.
        val levelNote = when {
            // Zero and negative levels both get the greeting note. Any level of 2 or more falls to
            // the else branch, so 2 and 10 give the same note.
            level <= 0 -> "Saludos y presentación breve en $languageName"
            level == 1 -> "Preguntas frecuentes de entrevista en $languageName"
            else -> "Explicar logros y disponibilidad en $languageName"
        }
        // copy keeps the id, title, setting, phrases and hints from the catalogue. Only index 0
        // gets the "fits your profession" reason, so the order inside each roles list decides
        // which job is shown as the main match. For "programming" that job is "android-dev".
        return roles(profession).mapIndexed { index, job ->
            job.copy(
                languageNeed = levelNote,
                matchReason = if (index == 0) {
                    "Encaja con tu profesión y con el recorrido de entrevistas."
                } else {
                    "Una alternativa cercana para seguir practicando el mismo vocabulario."
                }
            )
        }
    }

    /**
     * when compares the whole string exactly, including case, so "Programming" or " sales" falls
     * to the generic roles. Each call builds new lists. The roles come straight from job, so
     * languageNeed and matchReason are only set after forProfile copies them.
     */
    private fun roles(profession: String): List<SuggestedJob> = when (profession) {
        "programming" -> listOf(
            job("android-dev", "Desarrollador Android junior", "Equipo de producto, híbrido",
                "I built a small app with Kotlin.", "Construí una app pequeña con Kotlin."),
            job("qa", "Analista de calidad", "Soporte a un equipo de ingeniería",
                "I found the issue and documented the steps.", "Encontré el problema y documenté los pasos."),
            job("support-tech", "Soporte técnico", "Atención a usuarios internos",
                "Let me walk you through the solution.", "Te explico la solución paso a paso.")
        )
        "support" -> listOf(
            job("success", "Asociado de atención al cliente", "Chat y correo",
                "I understand the issue. Let me help.", "Entiendo el problema. Permíteme ayudarte."),
            job("frontline", "Agente de primer contacto", "Turnos rotativos",
                "Could you share more details, please?", "¿Podrías darme más detalles, por favor?")
        )
        "sales" -> listOf(
            job("account", "Ejecutivo de cuentas", "Ventas B2B, remoto",
                "I listen first and then I propose a next step.", "Primero escucho y luego propongo el siguiente paso."),
            job("associate", "Asesor de ventas", "Mostrador o llamada",
                "How can I help you today?", "¿En qué puedo ayudarte hoy?")
        )
        "health" -> listOf(
            job("reception", "Recepcionista clínico", "Consultorio o clínica",
                "May I have your name and appointment time?", "¿Me da su nombre y la hora de la cita?"),
            job("admin-health", "Asistente de admisión", "Hospital o laboratorio",
                "Please wait here. A nurse will see you soon.", "Espere aquí, por favor. Una enfermera lo atenderá pronto.")
        )
        "construction" -> listOf(
            job("site", "Auxiliar de obra", "Sitio con equipo mixto",
                "The delivery arrives at seven in the morning.", "La entrega llega a las siete de la mañana."),
            job("safety", "Asistente de seguridad", "Obra o almacén",
                "Please wear your helmet in this area.", "Por favor use casco en esta zona.")
        )
        "restaurant" -> listOf(
            job("server", "Mesero / anfitrión", "Restaurante con clientes internacionales",
                "Are you ready to order?", "¿Están listos para ordenar?"),
            job("shift", "Líder de turno junior", "Cocina y sala",
                "The table is ready. I will take you there.", "La mesa está lista. Los acompaño.")
        )
        "marketing" -> listOf(
            job("content", "Asistente de contenido", "Equipo de marca, híbrido",
                "I wrote a short campaign in English and Spanish.", "Redacté una campaña breve en inglés y español."),
            job("community", "Community manager junior", "Redes y mensajes",
                "I reply to customers with a clear next step.", "Respondo a clientes con un siguiente paso claro.")
        )
        "tourism" -> listOf(
            job("front-desk", "Recepcionista de hotel", "Turnos, atención en inglés",
                "Welcome. How many nights will you stay?", "Bienvenido. ¿Cuántas noches se hospedarán?"),
            job("guide", "Asistente de tours", "Grupos pequeños",
                "Please follow me. The tour starts at nine.", "Síganme, por favor. El tour empieza a las nueve.")
        )
        "finance" -> listOf(
            job("accounts", "Asistente de cuentas", "Equipo de finanzas",
                "I reviewed the invoice and flagged the error.", "Revisé la factura y marqué el error."),
            job("payroll", "Asistente de nómina", "Administración interna",
                "I can explain the payment date.", "Puedo explicar la fecha de pago.")
        )
        "administration" -> listOf(
            job("coordinator", "Coordinador de oficina", "Presencial, horario de oficina",
                "I keep the calendar and follow up by email.", "Llevo la agenda y doy seguimiento por correo."),
            job("assistant", "Asistente administrativo", "Equipo de operaciones",
                "I can prepare the report for Monday.", "Puedo preparar el informe para el lunes.")
        )
        "technology" -> listOf(
            job("it-support", "Especialista de soporte IT", "Mesa de ayuda, turno diurno",
                "I can troubleshoot basic network issues.", "Puedo diagnosticar problemas básicos de red."),
            job("analyst", "Analista de sistemas", "Equipo de operaciones",
                "I documented the process for the team.", "Documenté el proceso para el equipo.")
        )
        else -> listOf(
            job("general", "Puesto de atención al cliente", "Equipo mixto, inglés básico",
                "I am motivated and ready to learn.", "Estoy motivado y listo para aprender."),
            job("ops", "Asistente de operaciones", "Oficina o híbrido",
                "I can start next Monday.", "Puedo empezar el próximo lunes.")
        )
    }

    /** Consejos de preparación por profesión. */
    fun tipsFor(profession: String): List<String> = when (profession) {
        "support" -> listOf(
            "Prioriza la empatía con el usuario en cada interacción.",
            "Explica cómo gestionas tickets con claridad y rapidez.",
            "Enfatiza tu paciencia y control en situaciones difíciles."
        )
        "sales" -> listOf(
            "Destaca tu escucha activa antes de ofrecer una solución.",
            "Comparte ejemplos de cómo superaste objeciones de clientes.",
            "Muestra energía positiva y orientación a metas mensuales."
        )
        "programming" -> listOf(
            "Menciona proyectos reales en GitHub o apps que hayas publicado.",
            "Explica cómo resuelves errores y cómo te comunicas en revisiones de código (Pull Requests).",
            "Habla con soltura de tu stack (Kotlin, Compose, APIs, bases de datos)."
        )
        else -> listOf(
            "Prepara 2 historias de éxito de tu trayectoria laboral previa.",
            "Investiga la misión y valores de la empresa antes de ingresar a la llamada.",
            "Pregunta al reclutador por las metas principales del equipo para los primeros 3 meses."
        )
    }

    // Sin consejos propios se usan los consejos STAR generales.
    private fun job(
        id: String,
        title: String,
        setting: String,
        english: String,
        spanish: String,
        extraHints: List<String> = emptyList()
    ): SuggestedJob = SuggestedJob(
        id,
        title,
        setting,
        "",
        "",
        listOf(
            english to spanish,
            "I am available for an interview." to "Estoy disponible para una entrevista.",
            "Thank you for considering my application." to "Gracias por considerar mi solicitud."
        ),
        if (extraHints.isEmpty()) {
            // Every catalogue entry in roles calls job without extraHints, so every suggested role
            // currently carries this same default set of three hints.
            listOf(
                "Usa la metodología STAR: Situación, Tarea, Acción y Resultado.",
                "Cuantifica tus logros cuando sea posible (número de clientes, porcentaje de mejora, tiempos).",
                "Muestra disposición para adaptarte y seguir aprendiendo en el equipo."
            )
        } else {
            // A non-empty extraHints list replaces the default hints entirely rather than being
            // added to them.
            extraHints
        }
    )
}
