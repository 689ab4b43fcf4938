package com.caldelia.englishopenjob.data

// Out of the build: the in-class HttpAccountRepository.request as the first commit had it, which
// mapped errors through ApiErrorDto to codes no reader checks. HttpAccountRepositoryRequest.kt,
// which maps them through network/remoteFailure, is the request that is built.
    private suspend fun request(
        path: String,
        method: String = "GET",
        body: Any? = null,
        key: String? = null,
        service: RemoteService = RemoteService.BUSINESS,
        authenticated: Boolean = true,
        guestToken: String? = null,
        expectedOwner: String? = null,
    ): String = withContext(Dispatchers.IO) {
        var access = if (authenticated) accessToken() else null
        // Runs before anything is sent, so a request tied to one account never goes out under
        // another account's token.
        requireOwner(access, expectedOwner)
        val trace = TraceContext.newId()
        var (status, text, headers) = execute(
            path,
            method,
            body,
            key,
            service,
            access,
            trace,
            guestToken,
        )
        // A 401 gets exactly one refresh and one retry, reusing the trace id so both attempts
        // correlate. If the refresh itself fails, its AccountFailure propagates instead of the
        // 401.
        if (status == 401 && authenticated) {
            access = refresh(access.orEmpty())
            // The owner is checked again after refresh, because the rotated token may belong to
            // another account.
            requireOwner(access, expectedOwner)
            val repeated = execute(
                path,
                method,
                body,
                key,
                service,
                access,
                trace,
                guestToken,
            )
            status = repeated.first; text = repeated.second; headers = repeated.third
        }
        TraceContext.reportMismatchIfAny(headers)
        if (status !in 200..299) {
            val garbled = runCatching {
                gson.fromJson(text, ApiErrorDto::class.java)
            }.getOrNull()
            // invalid_credentials in the error body takes precedence over the status code. A body
            // that is not valid JSON falls through to the status mapping.
            throw if (garbled?.error == "invalid_credentials") {
                AccountFailure(
                    "El correo o la contraseña no son correctos.",
                    "INVALID_CREDENTIALS",
                    trace,
                )
            } else {
                AccountFailure(
                    when (status) {
                        401 -> "Tu sesión terminó. Inicia sesión de nuevo."
                        403 -> "No tienes permiso para esta cuenta."
                        422 -> "Revisa los datos del formulario e inténtalo de nuevo."
                        else -> "No pudimos completar la operación. Inténtalo más tarde."
                    },
                    code = when (status) {
                        401 -> "UNAUTHORIZED"
                        422 -> "VALIDATION_FAILED"
                        403 -> "FORBIDDEN"
                        else -> "REQUEST_FAILED"
                    },
                    traceId = trace,
                )
            }
        }
        text
    }
