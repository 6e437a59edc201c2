/*
 * Enumerates four navigation directions: start, end, up and down.
 */
package com.bravitro.engine.client.screens

public enum class NavigationDirection {
    Start,
    End,
    Up,
    Down,
}
