package com.caldelia.englishopenjob.presentation.screens

/**
 * Runs the operation on the caller's coroutine; any exception propagates unchanged.
 */
private suspend fun runAnalyzerOperation(operation: suspend () -> Unit) {
    operation()
}
