/*
 * Serializable enum with two constants, INTERACTIVE and AUTOMATED, each encoded by its constant
 * name.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

@Serializable
enum class TriggerSource {
    INTERACTIVE,
    AUTOMATED,
}
