// Stand-in for the Supabase auth service (GoTrue, /auth/v1/...) that the client reaches through the
// supabase-kt library. It keeps users, one-time codes and sessions in memory; it is a stand-in for a
// server that can't be had here, not a defect. Mail is not sent: a code is printed to the log and
// can be read by test code with [AuthStandIn.lastCode].
package com.bravitro.engine.stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** An auth failure, answered in the error shape the library reads. */
class AuthError(val status: HttpStatusCode, val code: String, message: String) : Exception(message)

class AuthStandIn(private val accessTtlSeconds: Long = 3600) {
    private class User(val id: String, var email: String, var passwordHash: String?, val createdAt: Instant, var metadata: JsonObject) {
        var confirmedAt: Instant? = null
        var lastSignInAt: Instant? = null
        var updatedAt: Instant = createdAt
    }

    private class Session(val id: String, val userId: String, var refreshToken: String, var revoked: Boolean = false)

    private class Code(val value: String, val type: String, val expiresAt: Instant)

    /**
     * The signing key is drawn at random for each instance, so tokens stop verifying once a new
     * instance is made; GoTrue signs with the JWT secret it is configured with, which lets tokens
     * outlive a restart.
     */
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val random = SecureRandom()
    private val users = ConcurrentHashMap<String, User>()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val refreshIndex = ConcurrentHashMap<String, String>()
    private val codes = ConcurrentHashMap<String, Code>()

    /** The code last sent to [email] (what the mail would carry); for test code. */
    fun lastCode(email: String): String? = codes[email.lowercase()]?.value

    /** The user id a valid, unrevoked access token names, or null. */
    fun userIdFor(accessToken: String?): String? {
        val claims = accessToken?.let(::verifyJwt) ?: return null
        val sessionId = claims["session_id"]?.jsonPrimitive?.contentOrNull ?: return null
        val session = sessions[sessionId]?.takeUnless { it.revoked } ?: return null
        return session.userId.takeIf { users.containsKey(it) }
    }

    /** The e-mail address of [userId], or null. */
    fun emailOf(userId: String): String? = users[userId]?.email

    /** Drops a user and its sessions (account deletion). */
    fun deleteUser(userId: String): Boolean {
        sessions.values.filter { it.userId == userId }.forEach { it.revoked = true }
        return users.remove(userId) != null
    }

    fun routes(route: Route) = route.route("/auth/v1") {
        get("/health") { call.respondJson(buildJsonObject { put("name", "GoTrue"); put("description", "stand-in auth service") }) }
        post("/signup") { call.answer { signUp(call.body()) } }
        post("/token") {
            call.answer {
                // Only the password and refresh_token grants are handled here, and any other grant
                // type gets 400 validation_failed. GoTrue also accepts further grants on this
                // endpoint, such as the PKCE code exchange.
                when (val grant = call.request.queryParameters["grant_type"]) {
                    "password" -> passwordGrant(call.body())
                    "refresh_token" -> refreshGrant(call.body())
                    else -> throw AuthError(HttpStatusCode.BadRequest, "validation_failed", "unsupported grant_type $grant")
                }
            }
        }
        post("/otp") { call.answer { sendOtp(call.body()) } }
        post("/verify") { call.answer { verify(call.body()) } }
        post("/recover") { call.answer { recover(call.body()) } }
        post("/resend") { call.answer { resend(call.body()) } }
        get("/user") { call.answer { userJson(currentUser(call)) } }
        put("/user") { call.answer { updateUser(currentUser(call), call.body()) } }
        post("/logout") { call.answer { logout(call.bearer(), call.request.queryParameters["scope"] ?: "global") } }
    }

    private fun signUp(body: JsonObject): JsonObject {
        val email = body.email()
        val password = body.str("password") ?: throw AuthError(HttpStatusCode.BadRequest, "validation_failed", "password required")
        checkPassword(password)
        val existing = users.values.firstOrNull { it.email == email }
        if (existing?.confirmedAt != null) {
            // An already registered address answers a user without identities and sends nothing.
            return userJson(existing, identities = false)
        }
        val user = existing ?: User(UUID.randomUUID().toString(), email, null, Instant.now(), JsonObject(emptyMap()))
        user.passwordHash = hash(user.id, password)
        (body["data"] as? JsonObject)?.let { user.metadata = it }
        users[user.id] = user
        sendCode(email, "signup")
        return userJson(user)
    }

    private fun passwordGrant(body: JsonObject): JsonObject {
        val email = body.email()
        val user = users.values.firstOrNull { it.email == email }
        if (user == null || user.passwordHash != hash(user.id, body.str("password") ?: "")) {
            throw AuthError(HttpStatusCode.BadRequest, "invalid_credentials", "Invalid login credentials")
        }
        if (user.confirmedAt == null) throw AuthError(HttpStatusCode.BadRequest, "email_not_confirmed", "Email not confirmed")
        return newSession(user)
    }

    private fun refreshGrant(body: JsonObject): JsonObject {
        val token = body.str("refresh_token")
        val session = token?.let { refreshIndex[it] }?.let { sessions[it] }
        if (session == null || session.revoked || session.refreshToken != token) {
            throw AuthError(HttpStatusCode.BadRequest, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
        }
        val user = users[session.userId] ?: throw AuthError(HttpStatusCode.NotFound, "user_not_found", "User not found")
        // Rotation: the used refresh token stops working, the new one replaces it.
        refreshIndex.remove(token)
        session.refreshToken = newRefreshToken(session.id)
        return sessionJson(user, session)
    }

    private fun sendOtp(body: JsonObject): JsonObject {
        val email = body.email()
        if (users.values.none { it.email == email }) {
            if (body.str("create_user") == "false") throw AuthError(HttpStatusCode.UnprocessableEntity, "otp_disabled", "Signups not allowed for otp")
            User(UUID.randomUUID().toString(), email, null, Instant.now(), body["data"] as? JsonObject ?: JsonObject(emptyMap())).also { users[it.id] = it }
        }
        sendCode(email, "email")
        return JsonObject(emptyMap())
    }

    private fun verify(body: JsonObject): JsonObject {
        val email = body.email()
        val type = body.str("type") ?: "email"
        val code = codes[email]
        val user = users.values.firstOrNull { it.email == email }
        // A recovery code verifies only as recovery; signup, email and magic-link codes verify as each other.
        if (user == null || code == null || code.value != body.str("token") || (code.type == "recovery") != (type == "recovery") ||
            code.expiresAt.isBefore(Instant.now())
        ) {
            throw AuthError(HttpStatusCode.Forbidden, "otp_expired", "Token has expired or is invalid")
        }
        codes.remove(email)
        if (user.confirmedAt == null) user.confirmedAt = Instant.now()
        return newSession(user)
    }

    private fun recover(body: JsonObject): JsonObject {
        val email = body.email()
        if (users.values.any { it.email == email }) sendCode(email, "recovery")
        return JsonObject(emptyMap())
    }

    private fun resend(body: JsonObject): JsonObject {
        val email = body.email()
        val user = users.values.firstOrNull { it.email == email }
        if (user != null && user.confirmedAt == null) sendCode(email, body.str("type") ?: "signup")
        return JsonObject(emptyMap())
    }

    private fun updateUser(user: User, body: JsonObject): JsonObject {
        body.str("password")?.let { password ->
            if (user.passwordHash == hash(user.id, password)) {
                throw AuthError(HttpStatusCode.UnprocessableEntity, "same_password", "New password should be different from the old password.")
            }
            checkPassword(password)
            user.passwordHash = hash(user.id, password)
        }
        body.str("email")?.let { user.email = it.lowercase() }
        (body["data"] as? JsonObject)?.let { user.metadata = JsonObject(user.metadata + it) }
        user.updatedAt = Instant.now()
        return userJson(user)
    }

    private fun logout(token: String?, scope: String): JsonObject? {
        val claims = token?.let(::verifyJwt) ?: throw AuthError(HttpStatusCode.Unauthorized, "no_authorization", "invalid JWT")
        val sessionId = claims["session_id"]?.jsonPrimitive?.contentOrNull
        val userId = sessions[sessionId]?.userId ?: throw AuthError(HttpStatusCode.NotFound, "session_not_found", "Session not found")
        sessions.values.filter { it.userId == userId }.forEach {
            val own = it.id == sessionId
            if (scope == "global" || (scope == "local" && own) || (scope == "others" && !own)) it.revoked = true
        }
        return null
    }

    private fun currentUser(call: ApplicationCall): User =
        userIdFor(call.bearer())?.let { users[it] }
            ?: throw AuthError(HttpStatusCode.Unauthorized, "bad_jwt", "invalid JWT: unable to parse or verify signature")

    private fun checkPassword(password: String) {
        if (password.length < 6) throw AuthError(HttpStatusCode.UnprocessableEntity, "weak_password", "Password should be at least 6 characters.")
    }

    /**
     * Each call overwrites the address's earlier code and sends again without waiting. GoTrue
     * limits how often mail can be sent to one address and answers a request that comes too soon
     * with a rate-limit error.
     */
    private fun sendCode(email: String, type: String) {
        val value = (random.nextInt(900_000) + 100_000).toString()
        codes[email] = Code(value, type, Instant.now().plusSeconds(3600))
        println("[auth stand-in] $type code for $email: $value")
    }

    private fun newSession(user: User): JsonObject {
        val session = Session(UUID.randomUUID().toString(), user.id, "").also { it.refreshToken = newRefreshToken(it.id); sessions[it.id] = it }
        user.lastSignInAt = Instant.now()
        return sessionJson(user, session)
    }

    private fun newRefreshToken(sessionId: String): String {
        val token = ByteArray(16).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
        refreshIndex[token] = sessionId
        return token
    }

    private fun sessionJson(user: User, session: Session): JsonObject {
        val now = Instant.now().epochSecond
        val claims = buildJsonObject {
            put("sub", user.id); put("email", user.email); put("session_id", session.id)
            put("aud", "authenticated"); put("role", "authenticated"); put("iat", now); put("exp", now + accessTtlSeconds)
        }
        return buildJsonObject {
            put("access_token", signJwt(claims)); put("token_type", "bearer"); put("expires_in", accessTtlSeconds)
            put("refresh_token", session.refreshToken)
            put("user", userJson(user))
        }
    }

    private fun userJson(user: User, identities: Boolean = true): JsonObject = buildJsonObject {
        put("id", user.id); put("aud", "authenticated"); put("role", "authenticated"); put("email", user.email)
        user.confirmedAt?.let { put("email_confirmed_at", it.toString()); put("confirmed_at", it.toString()) }
        user.lastSignInAt?.let { put("last_sign_in_at", it.toString()) }
        put("created_at", user.createdAt.toString()); put("updated_at", user.updatedAt.toString())
        put("app_metadata", buildJsonObject { put("provider", "email") })
        put("user_metadata", user.metadata)
        put("identities", buildJsonArray {
            if (identities) add(buildJsonObject {
                put("id", user.id); put("identity_id", UUID.nameUUIDFromBytes(user.id.toByteArray()).toString()); put("user_id", user.id)
                put("provider", "email"); put("identity_data", buildJsonObject { put("sub", user.id); put("email", user.email) })
                put("created_at", user.createdAt.toString()); put("updated_at", user.updatedAt.toString())
            })
        })
    }

    private fun signJwt(claims: JsonObject): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = enc.encodeToString(claims.toString().toByteArray())
        return "$head.$body.${enc.encodeToString(hmac("$head.$body"))}"
    }

    private fun verifyJwt(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val signature = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
        if (!MessageDigest.isEqual(signature, hmac("${parts[0]}.${parts[1]}"))) return null
        val claims = runCatching { stubJson.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject }.getOrNull() ?: return null
        val exp = claims["exp"]?.jsonPrimitive?.contentOrNull?.toLongOrNull() ?: return null
        return claims.takeIf { exp > Instant.now().epochSecond }
    }

    private fun hmac(text: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(text.toByteArray())

    /**
     * One salted SHA-256 digest, with the user id as salt, is stored as the password hash. GoTrue
     * stores bcrypt hashes. Comparisons here check only whether the stored string equals a freshly
     * computed one.
     */
    private fun hash(salt: String, password: String): String =
        Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray()))

    private fun JsonObject.email(): String =
        str("email")?.trim()?.lowercase()?.takeIf { '@' in it }
            ?: throw AuthError(HttpStatusCode.BadRequest, "validation_failed", "Unable to validate email address: invalid format")

    /**
     * A body that is missing or not valid JSON is read as an empty object, so the handler then
     * fails on a missing field, for example with an invalid-email error. GoTrue rejects such a
     * body as bad JSON before any field is checked.
     */
    private suspend fun ApplicationCall.body(): JsonObject =
        runCatching { stubJson.parseToJsonElement(receiveText()).jsonObject }.getOrElse { JsonObject(emptyMap()) }

    private suspend fun ApplicationCall.answer(block: suspend () -> JsonObject?) {
        try {
            val result = block()
            if (result == null) respondText("", status = HttpStatusCode.NoContent) else respondJson(result)
        } catch (e: AuthError) {
            respondJson(buildJsonObject {
                put("code", e.status.value)
                put("error_code", e.code)
                put("error", e.code)
                put("msg", e.message)
                put("error_description", e.message)
            }, e.status)
        }
    }
}

internal fun ApplicationCall.bearer(): String? =
    request.header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
