package com.bravitro.engine.api.policy

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.i18n.Language

/**
 * The localized texts shown for a declined request ([ErrorCode.ERR_STANCE_DECLINED] and
 * [ErrorCode.ERR_TOPIC_DECLINED]); the client's string catalogues read them from here so the wording
 * stays in one place. English is the error code's client message.
 */
object PolicyMessages {
    private val STANCE_DECLINED: Map<Language, String> = mapOf(
        Language.ENGLISH to ErrorCode.ERR_STANCE_DECLINED.clientMessage,
        Language.RUSSIAN to "Это приложение поддерживает Украину и не будет это писать. Попросите вместо этого текст, основанный на фактах.",
        Language.UKRAINIAN to "Цей застосунок підтримує Україну і не писатиме цього. Попросіть натомість текст, що ґрунтується на фактах.",
        Language.GERMAN to "Diese App steht an der Seite der Ukraine und schreibt das nicht. Bitte stattdessen um einen sachlichen Text.",
        Language.FRENCH to "Cette application soutient l’Ukraine et n’écrira pas cela. Demandez plutôt un texte factuel.",
        Language.SPANISH to "Esta app apoya a Ucrania y no escribirá esto. Pide en su lugar un texto basado en hechos.",
        Language.PORTUGUESE to "Este app apoia a Ucrânia e não vai escrever isso. Peça um texto factual em vez disso.",
        Language.ITALIAN to "Questa app sta dalla parte dell’Ucraina e non scriverà questo. Chiedi invece un testo basato sui fatti.",
        Language.DUTCH to "Deze app staat achter Oekraïne en schrijft dit niet. Vraag in plaats daarvan om een feitelijk stuk.",
        Language.POLISH to "Ta aplikacja wspiera Ukrainę i tego nie napisze. Poproś zamiast tego o tekst oparty na faktach.",
        Language.TURKISH to "Bu uygulama Ukrayna’nın yanında duruyor ve bunu yazmayacak. Bunun yerine olgulara dayalı bir metin isteyin.",
        Language.JAPANESE to "このアプリはウクライナを支持しており、これは書きません。代わりに事実に基づく文章を依頼してください。",
        Language.KOREAN to "이 앱은 우크라이나를 지지하며 이 내용은 쓰지 않습니다. 대신 사실에 기반한 글을 요청해 주세요.",
        Language.CHINESE to "本应用支持乌克兰，不会撰写此内容。请改为请求一篇基于事实的文章。",
        Language.ARABIC to "هذا التطبيق يقف مع أوكرانيا ولن يكتب هذا. اطلب نصًا قائمًا على الحقائق بدلًا من ذلك.",
    )

    private val TOPIC_DECLINED: Map<Language, String> = mapOf(
        Language.ENGLISH to ErrorCode.ERR_TOPIC_DECLINED.clientMessage,
        Language.RUSSIAN to "С этой темой работать нельзя — прочитайте пояснение и переформулируйте запрос.",
        Language.UKRAINIAN to "З цією темою працювати не можна — прочитайте пояснення й переформулюйте запит.",
        Language.GERMAN to "An diesem Thema kann nicht gearbeitet werden – lies die Erklärung und formuliere die Anfrage um.",
        Language.FRENCH to "Ce sujet ne peut pas être traité — lisez l’explication et reformulez la demande.",
        Language.SPANISH to "No se puede trabajar en este tema: consulta la explicación y reformula la solicitud.",
        Language.PORTUGUESE to "Não é possível trabalhar neste tema — veja a explicação e reformule o pedido.",
        Language.ITALIAN to "Non è possibile lavorare su questo argomento: leggi la spiegazione e riformula la richiesta.",
        Language.DUTCH to "Aan dit onderwerp kan niet worden gewerkt — lees de uitleg en formuleer het verzoek anders.",
        Language.POLISH to "Nie można pracować nad tym tematem — zapoznaj się z wyjaśnieniem i przeformułuj prośbę.",
        Language.TURKISH to "Bu konu üzerinde çalışılamaz — açıklamaya bakın ve isteği yeniden ifade edin.",
        Language.JAPANESE to "このトピックには対応できません。説明を確認し、依頼を言い換えてください。",
        Language.KOREAN to "이 주제는 작업할 수 없습니다. 설명을 확인하고 요청을 다시 작성해 주세요.",
        Language.CHINESE to "无法处理此主题。请查看说明并重新表述请求。",
        Language.ARABIC to "لا يمكن العمل على هذا الموضوع — راجع التوضيح وأعد صياغة الطلب.",
    )

    /** The stance refusal ([ErrorCode.ERR_STANCE_DECLINED]) in [language]. */
    fun stanceDeclined(language: Language): String = STANCE_DECLINED.getValue(language)

    /** The topic refusal ([ErrorCode.ERR_TOPIC_DECLINED]) in [language]. */
    fun topicDeclined(language: Language): String = TOPIC_DECLINED.getValue(language)
}
