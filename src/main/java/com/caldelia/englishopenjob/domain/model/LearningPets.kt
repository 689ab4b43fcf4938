/*
 * Defines a fixed catalogue of fifteen companion pets, each a LearningPet holding an id, a display
 * name, a species, a personality and mostly Spanish lines for tips, correct and wrong answers, and
 * either level-ups or a fun fact. The pets are properties of one object, and all gathers them into
 * a single list. byId looks a stored id up in that list, tolerating surrounding spaces and a
 * missing or extra fun- prefix, and returns Nova whenever nothing matches. Callers such as
 * selectedPet go through byId rather than the properties, so an unknown or stale id still yields a
 * pet.
 */
package com.caldelia.englishopenjob.domain.model

/**
 * Each pet is built once when the object is first accessed, and the same instances are shared by
 * the properties, all and every byId result.
 */
object LearningPets {
    /**
     * Nova is the fallback in byId for null, blank or unmatched ids, so its lines are what a
     * profile without a valid companion gets.
     */
    val nova = LearningPet(
        id = "nova",
        name = "Nova",
        species = "luciérnaga",
        personality = "Te anima a presentar tu experiencia con calma.",
        tip = "Cuando quieras, ensayamos juntos.",
        afterCorrect = "¡Eso! Un toque más de confianza.",
        afterStrongCorrect = "Brilla con luz propia. Tu experiencia habla por ti.",
        correctLine = "¡Pura claridad y calma! Excelente respuesta.",
        wrongLine = "Tranquilo, una pausa y lo decimos con más fuerza.",
        afterLevelUp = listOf("¡Tu luz brilla fuerte hoy!", "¡La constancia abre todas las puertas!")
    )
    /**
     * Pip's id has no prefix; byId also resolves "fun-pip" here through its third test, where
     * "fun-pip" equals "fun-" plus "pip".
     */
    val pip = LearningPet(
        id = "pip",
        name = "Pip",
        species = "búho",
        personality = "Corrige con cariño, como un compañero de Duolingo.",
        tip = "Repite conmigo: I am ready for this interview.",
        afterCorrect = "¡Bien! Otra ronda y lo dejas fluido.",
        afterStrongCorrect = "¡Como en Duolingo: un poquito cada día hace la maestría!",
        correctLine = "¡Perfecto! Pronunciación y entonación de diez.",
        wrongLine = "Casi casi. Recuerda la estructura y vuelve a lanzarte.",
        afterLevelUp = listOf("¡Hoo-hoo! ¡Racha en llamas!", "¡El búho está orgulloso de ti!")
    )
    val lumen = LearningPet(
        id = "lumen",
        name = "Lumen",
        species = "zorro",
        personality = "Te recuerda las frases corteses de una entrevista.",
        tip = "Thank you for the opportunity. Shall we practice?",
        afterCorrect = "¡Listo! Esa sonrisa también se oye.",
        afterStrongCorrect = "Sé astuto: conecta lo que sabes con lo que la empresa necesita.",
        correctLine = "¡Esa respuesta fue profesional y directa al grano!",
        wrongLine = "No pasa nada. Ajustemos el ángulo y volvamos a responder.",
        afterLevelUp = listOf("¡Qué agilidad mental llevas hoy!", "¡Imparable! Esa entrevista es tuya.")
    )
    val bea = LearningPet(
        id = "bea",
        name = "Bea",
        species = "gata",
        personality = "Baja el ritmo si te pones nervioso.",
        tip = "Respira. Could you repeat that, please?",
        afterCorrect = "Suave y claro. Así se entiende mejor.",
        afterStrongCorrect = "Sin prisa pero sin pausa. Habla con serenidad.",
        correctLine = "¡Miau-gnífico! Voz clara, pausada y segura.",
        wrongLine = "Toma aire. Pedir que repitan la pregunta es de profesionales.",
        afterLevelUp = listOf("¡Qué elegancia al responder!", "¡Tu racha está ronroneando de felicidad!")
    )
    val spark = LearningPet(
        id = "spark",
        name = "Spark",
        species = "pajarito",
        personality = "Celebra cada frase nueva como un logro.",
        tip = "Tell me about yourself. ¡Tú puedes!",
        afterCorrect = "¡Pío! Esa respuesta ya suena a tuya.",
        afterStrongCorrect = "¡Vuela alto! Confía en lo que has preparado.",
        correctLine = "¡Eso voló directo al corazón del reclutador!",
        wrongLine = "¡Un aleteo más y lo dominas! No te detengas.",
        afterLevelUp = listOf("¡Tu racha está por las nubes!", "¡Pío pío! ¡Qué energía tan buena!")
    )
    /**
     * Milo is the last of the six pets whose ids lack the fun- prefix; each of the six sets
     * afterStrongCorrect and a two-line afterLevelUp.
     */
    val milo = LearningPet(
        id = "milo",
        name = "Milo",
        species = "osito",
        personality = "Te prepara para hablar de tu trabajo con ejemplos.",
        tip = "In my last role I learned to…",
        afterCorrect = "Un ejemplo concreto vale más que un adjetivo.",
        afterStrongCorrect = "Firme como un roble. Apóyate en tus logros reales.",
        correctLine = "¡Respuesta sólida! Buen ejemplo con datos claros.",
        wrongLine = "Vamos con calma. Piensa en una situación real y cuéntala.",
        afterLevelUp = listOf("¡Fuerza y disciplina, racha impecable!", "¡Construyendo un futuro sólido paso a paso!")
    )

    /**
     * The fun pets keep the fun- prefix in their ids, but byId also accepts the bare word, so
     * "ghost" resolves to this pet by matching "fun-ghost".
     */
    val ghost = LearningPet(
        id = "fun-ghost",
        name = "Fantasmín",
        species = "fantasma",
        personality = "Jamás hace ghosting a un reclutador. Siempre responde a tiempo.",
        tip = "Buu… digo, ¡hola! Hoy no hacemos ghosting.",
        afterCorrect = "¡Cosquillas! Eso sí que es espeluznante.",
        afterStrongCorrect = "Tu entrevista saldrá de otro mundo.",
        correctLine = "¡Esa respuesta fue de miedo… de lo buena!",
        wrongLine = "Uy, casi me desvanezco. Inténtalo otra vez.",
        afterLevelUp = listOf("¡Tu racha es escalofriante de buena!", "Cero ghosting, mil aciertos.")
    )

    val cactus = LearningPet(
        id = "fun-cactus",
        name = "Cacto Cool",
        species = "cactus",
        personality = "Calma total bajo presión. Los nervios no lo pinchan.",
        tip = "Tranqui. Respira. Tú puedes con esto.",
        afterCorrect = "Cuidado, ¡pincho con cariño!",
        afterStrongCorrect = "Mantén la calma: tú eres el que sabe.",
        correctLine = "Eso estuvo muy cool.",
        wrongLine = "Sin estrés. Hasta los cactus se equivocan.",
        afterLevelUp = listOf("Racha cool, como mis lentes.", "¡Racha en llamas… y yo fresco!")
    )

    val coffee = LearningPet(
        id = "fun-coffee",
        name = "Espresso Edgar",
        species = "cafecito",
        personality = "Energía de sobra: cero sueño y mil palabras nuevas por minuto.",
        tip = "¡Buenos días! ¿Ya repasaste tu inglés?",
        afterCorrect = "¡Ay, me derramas la motivación!",
        afterStrongCorrect = "¡Un shot de confianza para tu entrevista!",
        correctLine = "¡Eso estuvo bien cargado!",
        wrongLine = "Se enfrió un poco… ¡recalentamos y a intentar!",
        afterLevelUp = listOf("¡Racha de doble espresso!", "¡Estoy vibrando de orgullo!")
    )

    val pickle = LearningPet(
        id = "fun-pickle",
        name = "Capitán Pepino",
        species = "pepino",
        personality = "Dramático capitán que navega de entrevista en entrevista.",
        tip = "¡Atención, tripulación! Zarpamos a aprender inglés.",
        afterCorrect = "¡No me hagas encurtir los nervios!",
        afterStrongCorrect = "¡Rumbo al empleo soñado, grumete!",
        correctLine = "¡Tierra a la vista! Respuesta perfecta.",
        wrongLine = "Estamos en un pickle… ¡pero zarpamos de nuevo!",
        afterLevelUp = listOf("¡Racha de siete mares!", "¡Viento a favor, capitán!")
    )

    val toast = LearningPet(
        id = "fun-toast",
        name = "Tostadita",
        species = "tostada",
        personality = "Se pone tostada de los nervios, pero siempre sale crujiente.",
        tip = "Estoy tostada de nervios… pero contigo me siento crujiente.",
        afterCorrect = "¡Cuidado con la mantequilla!",
        afterStrongCorrect = "¡Estás on a roll, o sea, en racha!",
        correctLine = "¡Crujiente y perfecto!",
        wrongLine = "Me quemé un poquito… ¡otra tostada!",
        afterLevelUp = listOf("¡Racha crujiente!", "¡Estás on a roll!")
    )

    /**
     * Axi and the three pets after it set funFact and omit afterStrongCorrect and afterLevelUp, so
     * those fields fall back to the LearningPet constructor defaults.
     */
    val axolotl = LearningPet(
        id = "fun-axolotl",
        name = "Axi",
        species = "ajolote",
        personality = "Colecciona palabras y las sopla en burbujas.",
        tip = "Una palabra a la vez. ¡Vamos a nadar!",
        afterCorrect = "Splash! Eso es un chapuzón.",
        correctLine = "¡Glup! Atrapaste la respuesta.",
        wrongLine = "Take your time. Tómate tu tiempo.",
        funFact = "Make a splash! Es causar sensación. Yo practico haciendo burbujas."
    )

    val robot = LearningPet(
        id = "fun-robot",
        name = "Bip Bop",
        species = "robot",
        personality = "Hace el baile del robot cuando descubre una frase nueva.",
        tip = "Modo inglés activado. Ready when you are!",
        afterCorrect = "Bip, bop. ¡Choque de antenas!",
        correctLine = "¡Respuesta correcta! Circuitos de fiesta encendidos.",
        wrongLine = "Retry. Significa volver a intentar. ¿Listo?",
        funFact = "Let's dance! Significa «¡bailemos!». Tengo dos pasos y ambos hacen bip."
    )

    val dragon = LearningPet(
        id = "fun-dragon",
        name = "Chispa",
        species = "dragón",
        personality = "Se emociona tanto que lanza chispas al celebrar.",
        tip = "¿Empezamos? Prometo no chamuscar el cuaderno.",
        afterCorrect = "Puff. Tranquilo, solo fue humo de entusiasmo.",
        correctLine = "¡Un acierto que merece fuegos artificiales!",
        wrongLine = "Keep going. Sigue adelante. Hasta el fuego tarda en prender.",
        funFact = "You're on fire! Se dice cuando alguien lo está haciendo genial. En mi caso, también es literal."
    )

    val octopus = LearningPet(
        id = "fun-octopus",
        name = "Ocho",
        species = "pulpo",
        personality = "Saluda con ocho brazos y siempre tiene una pista a mano.",
        tip = "Give me a hand! Es pedir ayuda. Yo puedo darte ocho.",
        afterCorrect = "¡Choca esos… ocho!",
        correctLine = "¡Ocho aplausos por esa respuesta!",
        wrongLine = "One more try. Un intento más. Aquí estoy contigo.",
        funFact = "High five! Choca esos cinco. Me sobran tres para la siguiente ronda."
    )

    /**
     * Lists all fifteen pets in a different order from their declarations: the four funFact pets
     * come before ghost, cactus, coffee, pickle and toast. It is declared after every pet because
     * object properties are initialized top to bottom. byId searches it in this order and takes
     * the first hit.
     */
    val all = listOf(nova, pip, lumen, bea, spark, milo, axolotl, robot, dragon, octopus, ghost, cactus, coffee, pickle, toast)

    // Matches ids with or without the "fun-" prefix; falls back to Nova.
    fun byId(id: String?): LearningPet =
        if (id.isNullOrBlank()) nova
        else {
            // Only surrounding whitespace is removed; blank input was already sent to Nova, so
            // normalized is never empty here.
            val normalized = id.trim()
            // Three tests cover an exact id, a bare word for a prefixed id, and a prefixed word
            // for a bare id. Examples: "ghost" matches "fun-ghost", "fun-pip" matches "pip", and
            // "fun-fun-ghost" matches "fun-ghost". Comparison is case-sensitive, so "Ghost" finds
            // nothing and returns Nova.
            all.firstOrNull { it.id == normalized || it.id == "fun-$normalized" || normalized == "fun-${it.id}" } ?: nova
        }
}
