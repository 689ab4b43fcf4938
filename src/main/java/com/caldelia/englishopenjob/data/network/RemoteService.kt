/*
 * Names the backends by which endpoint URLs and failure codes are chosen.
 */
package com.caldelia.englishopenjob.data.network

enum class RemoteService { AUTH, BUSINESS, PAYMENTS, NOTIFICATIONS }
