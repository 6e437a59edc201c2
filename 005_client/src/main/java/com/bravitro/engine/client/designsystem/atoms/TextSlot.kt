package com.bravitro.engine.client.designsystem.atoms

/** Named text slots. */
private enum class TextSlot { Title, Description, Leading, Trailing }
