package com.bravitro.engine.client.auth

/**
 * A [SessionStore] used while JVM options load code into the app: writes are refused,
 * reads find nothing and deletes do nothing.
 */
internal object JvmOptionsSecureStorage : SessionStore {
    private val refusalReason = "refused-jvm-options"
    override val backendName: String = refusalReason
    /**
     * Always null, so callers act as if nothing were stored.
     */
    override suspend fun read(key: String): String? = null
    override suspend fun write(key: String, value: String) {
        // Throwing, rather than ignoring the write, makes a save fail visibly instead of the
        // session silently vanishing.
        throw IllegalStateException("Secure storage is refused while JVM options load code into the app")
    }
    override suspend fun delete(key: String) = Unit
}
