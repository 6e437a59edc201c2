/*
 * Declares three roles as a private enum, visible only inside this file.
 */
package com.bravitro.engine.client.theme

private enum class GlassRole {
    CHROME,
    POPOVER,
    DRAWER,
}
