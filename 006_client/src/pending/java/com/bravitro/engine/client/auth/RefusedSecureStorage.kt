package com.bravitro.engine.client.auth

/**
 * A [SecretStore] used while JVM options load code into the app: reads find nothing,
 * writes are refused and deletes do nothing.
 */
private object RefusedSecureStorage : SecretStore {
    /**
     * Reads return null, so callers behave as if no secret was ever stored.
     */
    override val backendName: String = "refused-jvm-options"

    override suspend fun readSecret(key: String): String? = null

    override suspend fun writeSecret(key: String, value: String) {
        // Throws instead of ignoring, so a write never appears to succeed.
        error("Secure storage is refused while JVM options load code into the app")
    }

    override suspend fun deleteSecret(key: String) = Unit
}
