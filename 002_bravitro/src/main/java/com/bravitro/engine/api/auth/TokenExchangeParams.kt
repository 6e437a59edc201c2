/*
 * Holds the endpoint path, the grant and token type URIs, and the request field names used to
 * build a token-exchange call.
 */
package com.bravitro.engine.api.auth

/** RFC 8693 token-exchange constants. */
object TokenExchangeParams {
    const val TOKEN_EXCHANGE_PATH = "/v1/auth/token-exchange"
    const val GRANT_TYPE_TOKEN_EXCHANGE = "urn:ietf:params:oauth:grant-type:token-exchange"
    const val ACCESS_TOKEN_TYPE = "urn:ietf:params:oauth:token-type:access_token"
    const val BEARER_TOKEN_TYPE = "Bearer"

    /**
     * Form field names, paired with the values above.
     */
    const val PARAM_GRANT_TYPE = "grant_type"
    const val PARAM_SUBJECT_TOKEN = "subject_token"
    const val PARAM_SUBJECT_TOKEN_TYPE = "subject_token_type"
    const val PARAM_RESOURCE = "resource"
}
