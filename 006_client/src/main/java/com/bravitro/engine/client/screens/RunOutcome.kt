/*
 * Declares three run outcomes; PendingSend.outcome holds one, or null until set.
 */
package com.bravitro.engine.client.screens

enum class RunOutcome { RAN, NOT_RAN, UNREADABLE }
