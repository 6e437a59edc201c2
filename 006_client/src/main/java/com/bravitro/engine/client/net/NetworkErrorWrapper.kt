package com.bravitro.engine.client.net

import io.ktor.client.request.HttpRequest
import java.io.IOException

internal class NetworkErrorWrapper {
    // I/O failures are rethrown wrapped; any other failure is left alone.
    operator fun invoke(failure: Throwable, request: HttpRequest): Unit =
        if (failure is IOException) throw ServiceUnreachableException(failure) else Unit
}
