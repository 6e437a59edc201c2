package com.bravitro.engine.api.quiz

import com.bravitro.engine.api.i18n.Language

/**
 * Localized "leave gaps / generalize" options for personal-detail prompts.
 */
public object PersonalDetailsOptions {

    /** Answer-map key for personal-detail prompts. */
    public const val PERSONAL_DETAILS_KEY: String = "personal_details"

    /** Option value when the user asks the writer to leave placeholders. */
    public const val LEAVE_GAPS_TEXT: String =
        "Leave gaps for me to fill; do not invent personal details."

    /**
     * Also the English entry in LEAVE_GAPS_LABELS, so the English localized option equals
     * leaveGapsOption.
     */
    public const val LEAVE_GAPS_LABEL: String = "Leave gaps for me to fill"

    /**
     * Value and description carry the full instruction text, while the label is the short text
     * shown; answerValue therefore sends LEAVE_GAPS_TEXT.
     */
    public val leaveGapsOption: QuizOptionDto = QuizOptionDto(
        label = LEAVE_GAPS_LABEL,
        description = LEAVE_GAPS_TEXT,
        value = LEAVE_GAPS_TEXT,
    )

    /** Option value when the user wants a generic description. */
    public const val GENERAL_TERMS_TEXT: String =
        "Write it in general terms; do not invent personal details."

    /**
     * Duplicated as the English entry of GENERAL_TERMS_LABELS; keep both in step.
     */
    public const val GENERAL_TERMS_LABEL: String = "Write it in general terms"

    /**
     * Value stays the English instruction text in every language, so isGenericDetailText matches
     * whatever label language was shown.
     */
    public val generalTermsOption: QuizOptionDto = QuizOptionDto(
        label = GENERAL_TERMS_LABEL,
        description = GENERAL_TERMS_TEXT,
        value = GENERAL_TERMS_TEXT,
    )

    /**
     * getValue throws for a missing language, so every Language that fromCode can return needs an
     * entry here.
     */
    private val GENERAL_TERMS_LABELS: Map<Language, String> = mapOf(
        Language.ENGLISH to "Write it in general terms",
        Language.RUSSIAN to "Написать в общих чертах",
        Language.UKRAINIAN to "Написати в загальних рисах",
        Language.GERMAN to "Allgemein formulieren",
        Language.FRENCH to "Formuler en termes généraux",
        Language.SPANISH to "Redactarlo en términos generales",
        Language.PORTUGUESE to "Escrever em termos gerais",
        Language.ITALIAN to "Scriverlo in termini generali",
        Language.DUTCH to "In algemene termen schrijven",
        Language.POLISH to "Napisać ogólnie",
        Language.TURKISH to "Genel ifadelerle yaz",
        Language.JAPANESE to "一般的な表現で書く",
        Language.KOREAN to "일반적인 표현으로 쓰기",
        Language.CHINESE to "用概括的说法来写",
        Language.ARABIC to "اكتبه بعبارات عامة",
    )

    /**
     * Same coverage rule as GENERAL_TERMS_LABELS: a language missing here makes leaveGapsOptionFor
     * throw.
     */
    private val LEAVE_GAPS_LABELS: Map<Language, String> = mapOf(
        Language.ENGLISH to LEAVE_GAPS_LABEL,
        Language.RUSSIAN to "Оставить пропуски, которые я заполню",
        Language.UKRAINIAN to "Залишити пропуски, які я заповню",
        Language.GERMAN to "Lücken lassen, die ich ausfülle",
        Language.FRENCH to "Laisser des blancs à compléter",
        Language.SPANISH to "Dejar huecos para completarlos yo",
        Language.PORTUGUESE to "Deixar lacunas para eu preencher",
        Language.ITALIAN to "Lascia spazi da compilare",
        Language.DUTCH to "Laat mij de ontbrekende details invullen",
        Language.POLISH to "Zostaw luki do uzupełnienia",
        Language.TURKISH to "Doldurmam için boşluklar bırak",
        Language.JAPANESE to "自分で埋める空欄を残す",
        Language.KOREAN to "직접 채울 빈칸 남기기",
        Language.CHINESE to "留空让我填写",
        Language.ARABIC to "اترك فراغات لأملأها",
    )

    /** Localized "leave gaps" option for [languageCode]. */
    public fun leaveGapsOptionFor(languageCode: String?): QuizOptionDto =
        leaveGapsOption.copy(label = localizedLeaveGapsLabel(Language.fromCode(languageCode)))

    /** Localized "generalize" option for [languageCode]. */
    public fun generalTermsOptionFor(languageCode: String?): QuizOptionDto =
        generalTermsOption.copy(label = GENERAL_TERMS_LABELS.getValue(Language.fromCode(languageCode)))

    /**
     * Only the label is localized; copies from leaveGapsOptionFor keep the English value and
     * description.
     */
    public fun localizedLeaveGapsLabel(language: Language): String =
        LEAVE_GAPS_LABELS.getValue(language)

    /**
     * True when [answer] is the leave-gaps or the general-terms option value.
     */
    public fun isGenericDetailText(answer: String?): Boolean =
        answer == LEAVE_GAPS_TEXT || answer == GENERAL_TERMS_TEXT

    /**
     * Answer-map key for a personal-detail question at [index]. The first gets the bare key.
     */
    public fun personalDetailsKeyAt(index: Int): String =
        if (index == 0) PERSONAL_DETAILS_KEY else "$PERSONAL_DETAILS_KEY.${index + 1}"

    /** Whether [key] is a personal-detail prompt key (bare or indexed). */
    public fun isPersonalDetailsKey(key: String): Boolean =
        key == PERSONAL_DETAILS_KEY || key.startsWith("$PERSONAL_DETAILS_KEY.")

    /** Whether answers include any personal-detail prompt. */
    public fun hasPersonalDetailsKey(answers: Map<String, String>): Boolean =
        answers.keys.any { isPersonalDetailsKey(it) }

    /** Strip the ` [Facts the user gave]` marker. */
    public fun stripFactsHeader(text: String): String =
        text.replace(" $FACTS_HEADER", "")

    /** Marker that introduces the facts the user gave. */
    public const val FACTS_HEADER: String = "[Facts the user gave]"
}
