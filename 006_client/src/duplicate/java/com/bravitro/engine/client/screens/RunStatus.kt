/*
 * Declares six fixed run states; the enum carries no fields or behaviour.
 */
package com.bravitro.engine.client.screens

enum class RunStatus {
    Running,
    Stalled,
    Failed,
    Complete,
    Offline,
    Neutral,
}
