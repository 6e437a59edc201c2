/*
 * Names the four emphasis levels an action can take; the entries carry no properties or behaviour
 * of their own.
 */
package com.bravitro.engine.client.designsystem.atoms

/**
 * How loud an action is:
 *
 *  - [Primary] the main action.
 *  - [Secondary] an ordinary action.
 *  - [Quiet] tertiary text actions.
 *  - [Destructive] delete/remove.
 */
enum class ButtonVariant {
    Primary,
    Secondary,
    Quiet,
    Destructive,
}
