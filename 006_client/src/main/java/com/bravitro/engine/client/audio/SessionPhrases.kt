package com.bravitro.engine.client.audio

/** An [upload] paired with the [phrases] that belong to it. */
internal class SessionPhrases(
    val upload: UploadFile,
    val phrases: List<String>,
)
