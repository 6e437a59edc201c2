package com.bravitro.engine.api.workspace

/**
 * Shared workspace constants: the expiry event name, the expiry window and the retention schedule bounds.
 */
public object WorkspaceConstants {
    /**
     * Event name shared by its senders and listeners; both sides must use this exact string.
     */
    public const val WORKSPACE_FILES_EXPIRED_EVENT: String = "workspace_files_expired"

    /**
     * 15 * 60 * 1000 = 900000 ms.
     */
    public const val EXPIRY_MILLIS: Long = 15L * 60L * 1000L // 15 minutes

    /**
     * Lower bound for the retention schedule; RETENTION_DAYS is the upper bound.
     */
    public const val MIN_RETENTION_DAYS: Int = 1

    public const val RETENTION_DAYS: Int = 30 // 30 days

    public const val EXPIRY_HOUR: Int = 23 // 11pm

    public const val CHECK_INTERVAL_MILLIS: Long = 1L * 60L * 1000L // 1 minute
}
