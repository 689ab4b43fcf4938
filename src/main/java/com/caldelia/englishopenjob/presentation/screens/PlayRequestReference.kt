/*
 * Bound function reference to AccountViewModel.playRequest that keeps the view model as its
 * receiver for later suspend calls.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.AccountViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 3 counts kind, productId and the Continuation in the JVM descriptor.
 */
internal class PlayRequestReference(receiver: Any) : FunctionReferenceImpl(
    3,
    receiver,
    AccountViewModel::class.java,
    "playRequest",
    "playRequest(Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
) {
    suspend fun invoke(kind: String, productId: String?): String =
        (receiver as AccountViewModel).playRequest(kind, productId)
}
