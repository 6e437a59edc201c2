/*
 * Signs an account up over HTTP at the StandIns auth routes, then confirms it with the code the
 * auth side recorded. The verify answer's token and user id become an AuthState.SignedIn.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Test helper: signs an account up at the auth stand-in, confirms it by its code, and gives the signed-in state. */
object StandInSession {
    suspend fun signUp(stand: StandIns, email: String): AuthState.SignedIn = HttpClient().use { http ->
        val base = stand.baseUrl
        // The signup answer is not read; the email goes into the JSON as is, so it must hold no
        // quote or backslash.
        http.post("$base/auth/v1/signup") { contentType(ContentType.Application.Json); setBody("""{"email":"$email","password":"pw123456"}""") }
        val verified = http.post("$base/auth/v1/verify") {
            contentType(ContentType.Application.Json)
            setBody("""{"type":"signup","email":"$email","token":"${stand.auth.lastCode(email)}"}""")
        }.bodyAsText().let { Json.parseToJsonElement(it).jsonObject }
        val userId = (verified["user"] as JsonObject)["id"]!!.jsonPrimitive.content
        // The expiry is set one hour from now; no expiry from the verify answer is read.
        AuthState.SignedIn(verified["access_token"]!!.jsonPrimitive.content, userId, Clock.System.now() + 1.hours)
    }
}
