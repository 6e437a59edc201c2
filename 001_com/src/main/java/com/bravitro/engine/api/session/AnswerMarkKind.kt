package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

/**
 * The kind of mark an [AnswerMark] carries.
 */
@Serializable(with = AnswerMarkKindSerializer::class)
enum class AnswerMarkKind {
    /**
     * Default kind for an AnswerMark built or decoded without one.
     */
    UNCONFIRMED,

    CONTRADICTED,
}
