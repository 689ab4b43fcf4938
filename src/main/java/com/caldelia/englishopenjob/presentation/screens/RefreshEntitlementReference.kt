/*
 * Bound function reference to AccountViewModel.refreshPlayEntitlement that keeps the view model as
 * its receiver for later suspend calls.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.AccountViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RefreshEntitlementReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    AccountViewModel::class.java,
    "refreshPlayEntitlement",
    "refreshPlayEntitlement(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
) {
    /**
     * The cast throws ClassCastException if the receiver is not an AccountViewModel.
     */
    suspend fun invoke() = (receiver as AccountViewModel).refreshPlayEntitlement()
}
