/*
 * Lists routing outcomes; without SerialName, each is encoded under its uppercase constant name.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

@Serializable
enum class RouteOutcome {
    WRITE,
    DECIDE,
    IDEAS,
    EXPLORE,
    ANSWER,
    CALCULATE,
    IMAGE,
    SONG,
    SPEECH,
    CODE,
    SETUP,
    NONSENSE,
    UNCLEAR,
}
