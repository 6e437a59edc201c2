package com.bravitro.engine.client.designsystem.atoms

/** Named text slots. */
internal enum class TextSlot { Title, Description, Leading, Trailing }
