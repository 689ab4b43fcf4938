/*
 * Exam skill areas, each with a Spanish label.
 */
package com.caldelia.englishopenjob.domain.usecase

enum class ExamSkill(val label:String){READING("Lectura"),LISTENING("Comprensión oral"),LANGUAGE("Uso del inglés")}
