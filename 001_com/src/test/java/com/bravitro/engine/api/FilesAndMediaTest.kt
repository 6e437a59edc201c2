/*
 * Unit tests for the workspace file checks, image and picture sizing, series validation, speech
 * text preparation, executor project detection and fenced-file parsing. Each test feeds fixed
 * strings or bytes to an object's functions and pins the result, with no shared state between
 * tests. Expected texts such as validation messages are compared exactly, so rewording one in the
 * code needs the matching change here.
 */
package com.bravitro.engine.api

import com.bravitro.engine.api.codeblock.FencedFileParser
import com.bravitro.engine.api.executor.ExecutorConfig
import com.bravitro.engine.api.image.AspectRatio
import com.bravitro.engine.api.image.ImageSizing
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.image.PictureSizing
import com.bravitro.engine.api.image.SeriesFormat
import com.bravitro.engine.api.image.SeriesPlan
import com.bravitro.engine.api.image.SeriesRules
import com.bravitro.engine.api.image.SeriesScene
import com.bravitro.engine.api.image.SeriesStartRequest
import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.api.media.AudioRequestPolicy
import com.bravitro.engine.api.workspace.FileSensitivity
import com.bravitro.engine.api.workspace.FileStatus
import com.bravitro.engine.api.workspace.SecretFileDetector
import com.bravitro.engine.api.workspace.WorkspaceFileTypes
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class FilesAndMediaTest {
    @Test
    fun fileTypesAndSecretFiles() {
        // A null status marks a supported file, and the upper-case extension shows that
        // classification ignores case.
        assertNull(WorkspaceFileTypes.classify("notes/Report.DOCX"))
        assertEquals(FileStatus.NO_EXTENSION, WorkspaceFileTypes.classify("Makefile"))
        assertEquals(FileStatus.EXPORT_NEEDED, WorkspaceFileTypes.classify("old.doc"))
        assertEquals(FileStatus.UNREADABLE, WorkspaceFileTypes.classify("a.exe"))
        assertEquals("exe files cannot be read", WorkspaceFileTypes.getUnreadableReason("a.exe"))
        // Backslash separators and a suffix after ".env" still count as secret names.
        assertTrue(SecretFileDetector.isSensitive("conf\\.env.local"))
        assertTrue(SecretFileDetector.isSensitive("server.key.bak"))
        assertTrue(SecretFileDetector.isSensitive("credentials.json"))
        assertFalse(SecretFileDetector.isSensitive("credentialsx.txt", FileSensitivity.USER_MATERIAL))
        assertTrue(SecretFileDetector.isSensitive("tokens.csv"))
        // "tokens" as a whole name is sensitive but "tokenizer" is not, so the match is not a
        // plain substring test.
        assertFalse(SecretFileDetector.isSensitive("src/tokenizer.ts"))
    }

    @Test
    fun imageAndPictureSizing() {
        // For 1.5K wide the width is 1536 and the height is 1536 × 9 / 16 = 864. STORY swaps the
        // two, and an unknown size passes through unchanged.
        assertEquals("1536x864", ImageSizing.fitToAspect("1.5K", AspectRatio.WIDE))
        assertEquals("864x1536", ImageSizing.fitToAspect("1.5K", AspectRatio.STORY))
        assertEquals("bogus", ImageSizing.fitToAspect("bogus", AspectRatio.WIDE))
        assertEquals(1920 to 1920, ImageSizing.parseSize("2K"))
        assertEquals(2048 to 2048, ImageSizing.parseSize("2K", premium = true))
        assertFalse(ImageSizing.isValidSize("4000x512"))
        val request = ImageSizing.defaultRequest("a red fox")
        assertEquals("a red fox", request.prompt)
        assertNull(ImageSizing.validationError(request))
        assertEquals("Describe the image you want to create.", ImageSizing.validationError(ImageSizing.defaultRequest(" ")))
        assertEquals("1024x576", PictureSizing.fitToAspectRatio("1K", AspectRatio.WIDE))
        assertEquals("2K", PictureSizing.createRequest("2K").size)
        // A 26-byte header: its first eight bytes make detectMimeType report PNG, and the test
        // expects hasPngTransparency to accept the trailing 8, 6.
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A) + ByteArray(16) + byteArrayOf(8, 6)
        assertEquals("image/png", PictureSizing.detectMimeType(png))
        assertTrue(PictureSizing.hasPngTransparency(png))
        assertEquals("image/jpeg", PictureSizing.detectMimeType(byteArrayOf(-1, -40, -1, 0)))
        assertTrue(PictureSizing.isGeneratedImagePath("deliverables/image-fox-1.jpeg"))
        assertFalse(PictureSizing.isGeneratedImagePath("../image-fox-1.jpeg"))
    }

    @Test
    fun seriesRules() {
        val plan = SeriesPlan("s", SeriesFormat.STORY, "T", "look", scenes = listOf(SeriesScene("1", "a", prompt = "p"), SeriesScene("2", "b", prompt = "q")))
        assertEquals("wide", plan.shape)
        val start = SeriesStartRequest("sid", plan, "make it")
        assertNull(SeriesRules.validateSeriesStart(start))
        // Each copy breaks one rule and must return that rule's message: duplicate references, a
        // scene id not in the plan, or an unsupported size.
        assertEquals("Each reference image must be different.", SeriesRules.validateSeriesStart(start.copy(references = listOf("a", "a"))))
        assertEquals("That scene is no longer in the series.", SeriesRules.validateSeriesStart(start.copy(sceneIds = listOf("9"))))
        assertEquals("Choose a resolution.", SeriesRules.validateSeriesStart(start.copy(size = "8K")))
        // Role values that name no PictureRole ("nonsense") or are not strings (3) are dropped
        // while decoding, leaving only "a".
        val roles = Json.decodeFromString(SeriesStartRequest.serializer(),
            """{"session_id":"s","plan":${Json.encodeToString(SeriesPlan.serializer(), plan)},"requested_text":"t","roles":{"a":"style","b":"nonsense","c":3}}""").roles
        assertEquals(mapOf("a" to PictureRole.STYLE), roles)
    }

    @Test
    fun audioRequestPolicy() {
        // Heading marks, the rule line, the bullet, the bold markers, the link target and the [3]
        // marker are stripped, while the link text stays.
        assertEquals("Title\nRead this and that.", AudioRequestPolicy.normalizeSpeechText("## Title\n---\n- Read **this** [and](https://x.example) that[3]."))
        val long = "Sentence one. ".repeat(1000)
        val cut = AudioRequestPolicy.truncateForSpeech(long)
        // About 14,000 characters go in, and the cut must fit the limit and end on a full stop,
        // not mid-sentence.
        assertTrue(cut.length <= AudioRequestPolicy.MAX_SPEECH_CHARACTERS && cut.endsWith("."))
        val request = AudioRequestPolicy.createRequest("Привет, как дела?", AudioKind.entries.first())
        assertEquals("Привет, как дела?", request.text)
        assertEquals("a clear, natural narrator speaking the language of the text", AudioRequestPolicy.resolveVoiceDescription(request))
        // Only the language part of "de-AT" is kept, and English gets no description at all.
        assertEquals("a clear, natural narrator speaking de", AudioRequestPolicy.resolveVoiceDescription(request.copy(language = "de-AT")))
        assertNull(AudioRequestPolicy.resolveVoiceDescription(request.copy(language = "en")))
        assertTrue(AudioRequestPolicy.isAudioFilePath("deliverables/audio-x-1.mp3"))
        assertFalse(AudioRequestPolicy.isAudioFilePath("deliverables/audio-x-1.ogg"))
    }

    @Test
    fun executorConfigDetectsProjectKind() {
        // Builds a file reader from path-content pairs, where any path not listed reads as null.
        fun files(vararg pairs: Pair<String, String>): (String) -> String? = pairs.toMap()::get
        assertEquals(ExecutorConfig.ProjectKind.KORGE, ExecutorConfig.detectKind(files("build.gradle.kts" to "plugins { id(\"com.soywiz.korge\") }\nkorge { targetJs() }")))
        assertEquals(ExecutorConfig.ProjectKind.KOOL, ExecutorConfig.detectKind(files("build.gradle" to "js { browser { } }", "gradle/libs.versions.toml" to "kool = \"1\"")))
        // Beside a Gradle file that names no engine, a package.json with three is expected to give
        // no kind. On its own, with three under devDependencies, it gives THREEJS.
        assertNull(ExecutorConfig.detectKind(files("build.gradle.kts" to "plain", "package.json" to """{"dependencies":{"three":"1"},"scripts":{"build":"x"}}""")))
        assertEquals(ExecutorConfig.ProjectKind.THREEJS, ExecutorConfig.detectKind(files("package.json" to """{"devDependencies":{"three":"1"},"scripts":{"build":"x"}}""")))
        assertNull(ExecutorConfig.detectKind(files("package.json" to "[1]")))
        // Base64 turns each started group of 3 bytes into 4 characters, so 10 bytes give (10 + 2)
        // / 3 × 4 = 16.
        assertEquals((ExecutorConfig.maxInlineBytes + 2) / 3 * 4, ExecutorConfig.maxBase64Length)
    }

    @Test
    fun fencedFileParser() {
        val reply = "Here you go.\n\n#### `web/styles.css`\n```css\nbody {}\n```\n\n#### Notes\nplain\n\n#### `web/styles.css`\n```css\nb {}\n```\nDone."
        val result = FencedFileParser.parse(reply)
        assertEquals(listOf("web/styles.css"), result.files.map { it.path })
        // Both blocks name one path, and only the later one is kept, with its body ending in a
        // newline.
        assertEquals("b {}\n", result.files.single().content)
        // A heading without a backticked path stays in the prose, along with the text around the
        // blocks.
        assertTrue("Here you go." in result.prose && "#### Notes" in result.prose && "Done." in result.prose)
        assertFalse(FencedFileParser.isSafePath("../etc/passwd"))
        assertFalse(FencedFileParser.isSafePath("/abs.txt"))
        assertTrue(FencedFileParser.isSafePath("src/App.kt"))
    }
}
