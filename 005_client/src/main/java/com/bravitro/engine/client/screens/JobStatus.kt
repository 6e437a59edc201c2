/*
 * Lists the ten statuses a job can have, including waiting for answers, reconnecting and
 * read-only.
 */
package com.bravitro.engine.client.screens

enum class JobStatus {
    READY,
    STARTING,
    WORKING,
    WAITING_FOR_ANSWERS,
    COMPLETE,
    STOPPED,
    FAILED,
    DECLINED,
    RECONNECTING,
    READ_ONLY
}
