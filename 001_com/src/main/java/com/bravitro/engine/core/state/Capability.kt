/*
 * Lists eight capability kinds; kotlinx.serialization encodes each one by its constant name.
 */
package com.bravitro.engine.core.state

import kotlinx.serialization.Serializable

@Serializable
public enum class Capability {
    RESEARCH,
    EXECUTION,
    TESTING,
    REVIEW,
    SYNTHESIS,
    PLANNING,
    RENDERING,
    SECURITY_VULNERABILITY_REMEDIATION;
}
