/*
 * Emits Unit each time the system's default network reports validated internet access. Each
 * collector registers its own default-network callback when collection starts. That callback is
 * unregistered in awaitClose once the collector cancels or the channel closes, so a callback never
 * outlives its collector.
 */
package com.caldelia.englishopenjob.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.caldelia.englishopenjob.domain.repository.ConnectivityObserver
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class AndroidConnectivityObserver(context: Context) : ConnectivityObserver {

    private val manager = checkNotNull(context.applicationContext.getSystemService(ConnectivityManager::class.java))

    override val online: Flow<Unit> = callbackFlow {
        val callback = OnlineCallback(this)
        manager.registerDefaultNetworkCallback(callback)
        awaitClose { manager.unregisterNetworkCallback(callback) }
    }

    private class OnlineCallback(private val scope: ProducerScope<Unit>) : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                // trySend never suspends the system callback thread; if the channel buffer is full
                // the signal is dropped.
                scope.trySend(Unit)
            }
        }
    }
}
