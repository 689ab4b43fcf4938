/*
 * Content-type function for a lazy list of messages that returns null for every index.
 */
package com.caldelia.englishopenjob.presentation.screens

internal class MessageContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
