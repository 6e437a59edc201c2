package com.bravitro.engine.client.auth

/**
 * A [SessionStore] used while JVM options load code into the app: reads find nothing,
 * writes are refused and deletes do nothing.
 */
private object RefusedSecureStorage : SessionStore {
    /**
     * Reads return null, so callers behave as if no secret was ever stored.
     */
    override val backendName: String = "refused-jvm-options"

    override suspend fun read(key: String): String? = null

    override suspend fun write(key: String, value: String) {
        // Throws instead of ignoring, so a write never appears to succeed.
        error("Secure storage is refused while JVM options load code into the app")
    }

    override suspend fun delete(key: String) = Unit
}
