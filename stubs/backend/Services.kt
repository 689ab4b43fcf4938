// Stand-in for the maker's payments, notifications and error services.
package com.caldelia.stubs.backend

internal class Services(private val app: BackendServer) {
    fun notify(account: Long, title: String, body: String, route: String) {}
}
