package com.bravitro.engine.api.policy

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.i18n.Language

/**
 * The refusal texts the string catalogues share with the error codes. Only the English wording
 * ([ErrorCode.clientMessage]) exists, so every language gets it.
 */
public object PolicyMessages {
    public fun stanceDeclined(language: Language): String = ErrorCode.ERR_STANCE_DECLINED.clientMessage

    public fun topicDeclined(language: Language): String = ErrorCode.ERR_TOPIC_DECLINED.clientMessage
}
