/*
 * Serializable decision values whose wire form is the SerialName string, so UPDATE encodes as
 * "update" and ANSWER_NEW as "answer_new".
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ReadDecision {
    @SerialName("answer_new")
    ANSWER_NEW,
    @SerialName("update")
    UPDATE,
    @SerialName("wait")
    WAIT,
    @SerialName("ignore")
    IGNORE
}
