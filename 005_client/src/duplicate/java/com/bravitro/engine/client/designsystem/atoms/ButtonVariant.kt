package com.bravitro.engine.client.designsystem.atoms

/**
 * The emphasis a button wears.
 */
enum class ButtonVariant {
    /**
     * Declaration order matters to any code relying on ordinal values.
     */
    Primary,
    Secondary,
    Quiet,
    Destructive,
}
