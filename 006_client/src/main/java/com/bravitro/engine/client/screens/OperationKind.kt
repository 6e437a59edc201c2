package com.bravitro.engine.client.screens

/** The kind of operation a progress entry reports. */
enum class OperationKind { WORKFLOW, IMAGE, AUDIO, UPLOAD, TRANSCRIPTION }
