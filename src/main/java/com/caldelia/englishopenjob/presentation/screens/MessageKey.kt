/*
 * Key function for a lazy list of messages that passes each index and its item to the given key
 * lambda.
 */
package com.caldelia.englishopenjob.presentation.screens

internal class MessageKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
