package com.bravitro.engine.client.screens

/** Which copy of an artifact is being displayed. */
enum class ArtifactSource { LOCAL, SERVER }
