package com.bravitro.engine.client.screens

/**
 * Result of an age check on the entered input.
 *
 *  - [INCOMPLETE] — the input is not complete enough to decide.
 *  - [OLD_ENOUGH] — the user has reached the minimum age.
 *  - [UNDER_MINIMUM] — the user is younger than the minimum age.
 */
enum class AgeResult { INCOMPLETE, OLD_ENOUGH, UNDER_MINIMUM }
