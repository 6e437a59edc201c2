package com.bravitro.engine.api.session

/**
 * Serializes [AnswerMarkKind] by enum name, with [AnswerMarkKind.UNCONFIRMED] as the fallback
 * (see [EnumNameSerializer]).
 */
internal object AnswerMarkKindSerializer :
    EnumNameSerializer<AnswerMarkKind>(
        "com.bravitro.engine.api.session.AnswerMarkKind",
        AnswerMarkKind.entries,
        fallback = AnswerMarkKind.UNCONFIRMED,
    )
