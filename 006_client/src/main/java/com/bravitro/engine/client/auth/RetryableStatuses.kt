/*
 * Holds status codes 400, 401 and 403 as integers for set-membership tests.
 */
package com.bravitro.engine.client.auth

import io.ktor.http.HttpStatusCode

object RetryableStatuses {
    val nonRetryableCodes = setOf(
        HttpStatusCode.BadRequest.value,
        HttpStatusCode.Unauthorized.value,
        HttpStatusCode.Forbidden.value,
    )
}
