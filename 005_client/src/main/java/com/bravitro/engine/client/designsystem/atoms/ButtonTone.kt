package com.bravitro.engine.client.designsystem.atoms

/** Semantic tones for buttons. */
enum class ButtonTone { Neutral, Accent, Destructive }
