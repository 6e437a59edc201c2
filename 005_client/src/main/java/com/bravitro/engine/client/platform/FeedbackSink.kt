package com.bravitro.engine.client.platform

interface FeedbackSink {
    /**
     * Each call posts one notification: its id, its title and its body.
     */
    fun submit(notificationId: String, title: String, body: String)
}
