/*
 * Supplies the ViewModelProvider with PushViewModel instances built around one PushClient, so the
 * view model receives its dependency through its constructor.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.caldelia.englishopenjob.notifications.data.PushClient
import com.caldelia.englishopenjob.notifications.presentation.PushViewModel

/**
 * Creates the push view model for the given push client.
 */
internal class PushViewModelFactory(private val pushClient: PushClient) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so every request yields a PushViewModel cast to T.
        @Suppress("UNCHECKED_CAST")
        return PushViewModel(pushClient) as T
    }
}
