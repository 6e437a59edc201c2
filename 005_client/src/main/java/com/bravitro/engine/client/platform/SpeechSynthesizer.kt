package com.bravitro.engine.client.platform

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** macOS `/usr/bin/say` [SpeechReader] for speaking a single message aloud. */
internal class SpeechSynthesizer(private val onUnavailable: () -> Unit) : SpeechReader {
    private val state = MutableStateFlow<String?>(null)
    override fun state(): StateFlow<String?> = state

    private var process: Process? = null

    override fun speak(
        key: String,
        text: String,
    ) {
        // Stopping first ends any earlier speech, so only one `say` process runs per reader.
        stop()
        if (text.isBlank()) return
        // The key is set before the worker starts, so the UI shows this message as speaking while
        // `say` launches.
        state.value = key
        // A daemon thread keeps a long utterance from holding the JVM open at exit.
        Thread({ runSay(text, key) }, "speech-reader").apply { isDaemon = true }.start()
    }

    override fun stop() {
        synchronized(this) {
            process?.destroy()
            process = null
            state.value = null
        }
    }

    private fun runSay(
        text: String,
        key: String,
    ) {
        // Use a voice for the text's detected language, if one is installed;
        // otherwise `say` falls back to its default voice.
        val language = LanguageDetector.detectLanguage(text)
        val voice = language?.let { voiceForLanguage(it) }
        // Text is written to stdin rather than passed as an argument, so it is never parsed as a
        // `say` option.
        val command = buildList {
            add(SAY_PATH)
            voice?.let { addAll(listOf("-v", it)) }
        }
        val spawned =
            runCatching {
                ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .start()
            }.onFailure { e -> System.err.println("[speech] say did not start: ${e.message}") }
                .getOrNull()
        if (spawned == null) {
            // Only clear the state this call was about to own: a concurrent
            // speak() to another message may already have replaced `key`, and
            // nulling it now would strand that newer operation's indicator.
            if (state.value == key) state.value = null
            onUnavailable()
            return
        }
        // Publish the process only while `key` is still current, under the same
        // lock as speak()/stop(), so a rapid re-tap can't leave it untracked.
        val stillCurrent = synchronized(this) {
            if (state.value != key) {
                false
            } else {
                process = spawned
                true
            }
        }
        if (!stillCurrent) {
            spawned.destroy()
            return
        }
        // Closing the writer ends stdin, which tells `say` the text is complete; write errors are
        // ignored and waitFor still returns.
        runCatching { spawned.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(text) } }
        // Block this worker thread until the speech process finishes.
        spawned.waitFor()
        // Only the run that still owns the process clears it; a newer speak() may have replaced it
        // meanwhile.
        synchronized(this) {
            if (process === spawned) {
                process = null
                state.value = null
            }
        }
    }

    companion object {
        /**
         * Checked once at class load: a macOS name alone is not enough, the binary must also be
         * executable.
         */
        val isAvailable: Boolean =
            System.getProperty("os.name").orEmpty().startsWith("Mac", ignoreCase = true) &&
                File(SAY_PATH).canExecute()

        private const val SAY_PATH = "/usr/bin/say"

        /** Matches a `say -v ?` listing line's voice name and language code,
         *  e.g. `Albert              en_US    # Hello! I'm ...` captures
         *  `Albert` and `en`. */
        private val languageRegex = Regex("""^(.+?)\s+([a-z]{2,3})[_-][A-Za-z0-9_]+\s+#""")

        /** Read lazily, so `say -v ?` only runs when a voice is first looked up. */
        private val voices: Map<String, String> by lazy { loadVoices() }

        /** The `say -v` voice to read [language] (a language tag) with, or null
         * to let `say` fall back to its default voice. Only the part before the
         * first `-` is matched, lowercased. */
        fun voiceForLanguage(language: String): String? {
            // E.g. "pt-BR" becomes "pt", matching the code captured from listing lines.
            val lang = language.substringBefore('-').lowercase()
            return voices[lang]
        }

        /** Language code → one concrete `say` voice name for it, from
         * `say -v ?`. When several voices share a language the first is kept.
         * Empty when `say` can't be run or its listing can't be parsed. */
        private fun loadVoices(): Map<String, String> {
            val lines =
                runCatching {
                    val process =
                        ProcessBuilder(SAY_PATH, "-v", "?")
                            .redirectErrorStream(true)
                            .start()
                    // Output is read to the end before waitFor, so a full pipe buffer can't block
                    // the child.
                    process.inputStream.bufferedReader(Charsets.UTF_8).readLines()
                        .also { process.waitFor() }
                }.getOrDefault(emptyList())
            return lines
                .mapNotNull { line ->
                    languageRegex.find(line)?.let { it.groupValues[2] to it.groupValues[1].trim() }
                }
                .groupBy({ it.first }, { it.second })
                .mapValues { (_, names) -> names.first() }
        }
    }
}
