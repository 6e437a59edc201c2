/*
 * Sets the limits, file naming and text cleanup for speech and music generation requests. Speech
 * text has its markdown stripped by normalizeSpeechText, then truncateForSpeech cuts it to the
 * character cap. validationError checks a request against the same caps. resolveVoiceDescription
 * picks an explicit voice, a language narrator or none, and that choice decides which speech rate
 * estimateCredits charges; estimateCost wraps that estimate as a non-null value. Names from
 * buildAudioFileName carry the audio- prefix and extension that isAudioFilePath checks.
 */
package com.bravitro.engine.api.media

import com.bravitro.engine.api.artifacts.DeliverableNames
import com.bravitro.engine.api.common.Script

object AudioRequestPolicy {
    const val MAX_SPEECH_CHARACTERS = 10_000
    const val MAX_LYRICS_CHARACTERS = 4_000
    const val MAX_MUSIC_DESCRIPTION_CHARACTERS = 1_000
    const val MAX_VOICE_DESCRIPTION_CHARACTERS = 300
    const val MIN_MUSIC_SECONDS = 30
    const val MAX_MUSIC_SECONDS = 240
    const val SHORT_CLIP_SECONDS = 90

    /**
     * 64 MiB, that is 67,108,864 bytes.
     */
    const val MAX_REQUEST_BYTES = 64 * 1024 * 1024
    val supportedFormats: List<String> = listOf("mp3", "wav")

    private val NON_LATIN_SCRIPTS = setOf(
        Script.GREEK, Script.CYRILLIC, Script.ARMENIAN, Script.HEBREW,
        Script.ARABIC, Script.THAI, Script.GEORGIAN, Script.HANGUL,
    )

    private const val DEFAULT_NARRATOR_DESCRIPTION =
        "a clear, natural narrator speaking the language of the text"

    private val SUPPORTED_LANGUAGES = setOf("en", "ja", "zh", "es", "fr", "hi", "it", "pt")

    private const val STANDARD_SPEECH_RATE = 0.62
    private const val PREMIUM_SPEECH_RATE = 20.0
    private const val MUSIC_RATE_PER_SECOND = 0.001

    fun buildAudioFileName(stem: String, index: Int, extension: String): String =
        "audio-$stem-$index.$extension"

    /**
     * The path must be a deliverable location, and its last segment must start with audio- and end
     * in mp3 or wav. A name with no dot fails, because substringAfterLast then returns the whole
     * name.
     */
    fun isAudioFilePath(path: String): Boolean {
        if (!DeliverableNames.isDeliverableLocation(path)) return false
        val name = path.substringAfterLast('/')
        if (!name.startsWith("audio-")) return false
        return name.substringAfterLast('.') in supportedFormats
    }

    fun normalizeSpeechText(text: String): String {
        // Lines made only of markdown rule or table punctuation are dropped. Each remaining line
        // loses heading, quote and list markers. Links and images keep only their text, bare URLs
        // go, and numeric citations such as [3] or [1, 2–4] go. Emphasis, code and strike markers
        // go, though single underscores stay, pipes become spaces and runs of spaces collapse.
        // Runs of three or more newlines shrink to one blank line.
        val joined = text.lineSequence()
            .filterNot(::isMeaningfulLine)
            .joinToString("\n") { line ->
                line
                    .replace(Regex("^\\s{0,3}#{1,6}\\s+"), "")
                    .replace(Regex("^\\s*>\\s?"), "")
                    .replace(Regex("^\\s*(?:[-*+]|\\d+[.)])\\s+"), "")
                    .replace(Regex("!?\\[([^\\]]*)]\\([^)]*\\)"), "$1")
                    .replace(Regex("https?://\\S+"), "")
                    .replace(Regex("\\[\\d+(?:\\s*[,–-]\\s*\\d+)*]"), "")
                    .replace(Regex("\\*{1,3}|_{2,3}|`+|~~"), "")
                    .replace('|', ' ')
                    .replace(Regex("[ \\t]{2,}"), " ")
                    .trimEnd()
            }
            .replace(Regex("\\n{3,}"), "\n\n")
        return joined.trim()
    }

    fun truncateForSpeech(text: String): String {
        val normalized = normalizeSpeechText(text)
        if (normalized.length <= MAX_SPEECH_CHARACTERS) return normalized
        val head = normalized.take(MAX_SPEECH_CHARACTERS)
        // If none of the markers is found, the maximum is -1 and the hard cut is used. For a
        // 12,000-character text whose last ". " falls at index 8,000, above 5,000, the result
        // keeps 8,001 characters, ending on the period. A boundary at 3,000 would be ignored and
        // the plain 10,000-character head returned.
        val boundary = listOf(". ", "! ", "? ", "\n").maxOf(head::lastIndexOf)
            .takeIf { it > MAX_SPEECH_CHARACTERS / 2 }
            ?.let { head.substring(0, it + 1).trimEnd() }
        return boundary ?: head
    }

    fun createRequest(text: String, kind: AudioKind): AudioGenerationRequest =
        AudioGenerationRequest(sessionId = "", operationId = "", kind = kind, text = text)

    fun resolveVoiceDescription(request: AudioGenerationRequest): String? {
        // "pt-BR" becomes "pt", so a region suffix does not affect the supported-language check.
        val language = request.language?.trim()?.substringBefore('-')?.lowercase()?.takeIf(String::isNotEmpty)
        val voice = request.voice?.trim()?.takeIf(String::isNotEmpty)
        // An explicit voice always wins. An unsupported language such as "de" gets a generated
        // narrator description. With no language at all, the default narrator is used only for
        // mostly non-Latin text. Otherwise null means the standard voice.
        when {
            voice != null -> return voice
            language != null && language !in SUPPORTED_LANGUAGES ->
                return "a clear, natural narrator speaking $language"
            language == null && isMostlyNonLatin(request.text) ->
                return DEFAULT_NARRATOR_DESCRIPTION
            else -> return null
        }
    }

    fun isMostlyNonLatin(text: String): Boolean {
        val letters = text.filter { it.isLetter() }
        if (letters.isEmpty()) return false
        val nonLatin = letters.count { char ->
            val script = Script.forChar(char)
            script != null && script in NON_LATIN_SCRIPTS
        }
        // A strict majority is needed: 5 non-Latin letters out of 10 returns false.
        return nonLatin * 2 > letters.length
    }

    fun estimateCredits(
        request: AudioGenerationRequest,
        characterCount: Int? = null,
        durationSeconds: Double? = null,
    ): Double? = when (request.kind) {
        AudioKind.SPEECH -> {
            // By default, characters are counted as code points, so a surrogate pair counts once.
            val characters = characterCount ?: request.text.codePointCount(0, request.text.length)
            if (characters < 0) null
            else characters * (if (resolveVoiceDescription(request) == null) STANDARD_SPEECH_RATE else PREMIUM_SPEECH_RATE) / 1_000_000.0
        }
        // A missing, negative, NaN or infinite duration gives null. A duration of 120 s gives
        // 0.12.
        AudioKind.MUSIC -> durationSeconds
            ?.takeIf { it.isFinite() && it >= 0 }
            ?.times(MUSIC_RATE_PER_SECOND)
    }

    fun estimateCost(request: AudioGenerationRequest): Double = when (request.kind) {
        // Here text.length counts UTF-16 units, and it is never negative, so this never throws.
        AudioKind.SPEECH -> requireNotNull(estimateCredits(request, characterCount = request.text.length))
        // A negative durationSeconds makes estimateCredits return null, so requireNotNull throws
        // IllegalArgumentException.
        AudioKind.MUSIC -> requireNotNull(
            estimateCredits(request, durationSeconds = request.durationSeconds.toDouble()),
        )
    }

    /**
     * Only the first failing rule's message is returned. The voice-length and format checks apply
     * to both kinds, and 4 minutes matches MAX_MUSIC_SECONDS = 240.
     */
    fun validationError(request: AudioGenerationRequest): String? = when {
        request.kind == AudioKind.SPEECH && request.text.isBlank() ->
            "There is nothing to read aloud yet."
        request.kind == AudioKind.SPEECH && request.text.length > MAX_SPEECH_CHARACTERS ->
            "Read aloud covers up to $MAX_SPEECH_CHARACTERS characters at a time."
        request.kind == AudioKind.MUSIC && request.text.isBlank() ->
            "Describe the song: style, mood, instruments."
        request.kind == AudioKind.MUSIC && request.text.length > MAX_MUSIC_DESCRIPTION_CHARACTERS ->
            "Keep the song description under $MAX_MUSIC_DESCRIPTION_CHARACTERS characters."
        request.kind == AudioKind.MUSIC &&
            (request.lyrics?.length ?: 0) > MAX_LYRICS_CHARACTERS ->
            "Lyrics can be up to $MAX_LYRICS_CHARACTERS characters."
        request.kind == AudioKind.MUSIC &&
            request.durationSeconds !in MIN_MUSIC_SECONDS..MAX_MUSIC_SECONDS ->
            "Choose a length between $MIN_MUSIC_SECONDS seconds and 4 minutes."
        (request.voice?.length ?: 0) > MAX_VOICE_DESCRIPTION_CHARACTERS ->
            "Describe the voice in under $MAX_VOICE_DESCRIPTION_CHARACTERS characters."
        request.outputFormat !in supportedFormats ->
            "Choose MP3 or WAV."
        else -> null
    }

    // True for rule/table-separator lines made only of markdown punctuation, at least 3 long.
    private fun isMeaningfulLine(line: String): Boolean {
        val trimmed = line.trim()
        return trimmed.all { it in "-|:*_ \t" } && trimmed.length >= 3
    }
}
