package com.bravitro.engine.api.session

/**
 * Serializes [AnswerCheckTier] by enum name, with [AnswerCheckTier.NOT_CHECKED] as the fallback
 * (see [EnumNameSerializer]).
 */
internal object AnswerCheckTierSerializer :
    EnumNameSerializer<AnswerCheckTier>(
        "com.bravitro.engine.api.session.AnswerCheckTier",
        AnswerCheckTier.entries,
        fallback = AnswerCheckTier.NOT_CHECKED,
    )
