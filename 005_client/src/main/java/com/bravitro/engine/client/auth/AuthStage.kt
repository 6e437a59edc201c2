/*
 * Fixed set of three auth stages, ordered as declared.
 */
package com.bravitro.engine.client.auth

enum class AuthStage { CODE_SENT, SIGNED_IN, ALREADY_REGISTERED }
