package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreFixtureRun
import com.bravitro.engine.client.render.storeshots.languageForStoreLocale
import com.bravitro.engine.client.render.storeshots.listSessions
import java.io.File

/**
 * A single output directory's worth of session.json fixtures, one subfolder per session.
 *
 * The fixtures are sorted by folder name, with 07-research first. Every derived value is
 * computed lazily and cached on first access.
 */
internal class SessionDirectory {
    val dirName: String

    private val dir: File

    constructor(dir: File) {
        this.dir = dir
        dirName = dir.name
    }

    /**
     * Counts only direct subfolders that contain a session.json file. It returns 0 when the
     * directory can't be listed, because listFiles() returns null.
     */
    fun countSessions(): Int = dir.listFiles()?.count { File(it, "session.json").isFile } ?: 0

    private fun loadFixture(locale: String): StoreFixture? {
        val jsonFile = File(dir, "$locale/session.json").takeIf(File::isFile) ?: return null
        return StoreFixture.loadFromFile(jsonFile)
    }

    /**
     * Session summaries for this folder, as [listSessions] orders them (the api's SessionSummary
     * and the chat list hold no pinned or expanded mark).
     */
    val summaries: List<SessionSummary> by lazy { listSessions(dir) }

    val composerFixture: StoreFixture? by lazy {
        // Each step returns null early: when 01-composer is missing, when it names no
        // contextFixture, or when that fixture is absent.
        val base = loadFixture("01-composer") ?: return@lazy null
        val contextFixtureName = base.contextFixture ?: return@lazy null
        val contextFixture = loadFixture(contextFixtureName) ?: return@lazy null
        // The context fixture supplies the session, and only the composer draft is taken from
        // 01-composer.
        contextFixture.copy(composerDraft = base.composerDraft)
    }

    /**
     * Fixtures whose allRuns is empty are dropped here. That keeps the allRuns.last() calls in
     * deliveredFixture and transformLatestRun from throwing.
     */
    private val fixtures: List<StoreFixture> by lazy {
        dir.listFiles().orEmpty()
            .map { it.name }
            .sortedWith(compareByDescending<String> { it == "07-research" }.thenBy { it })
            .mapNotNull(::loadFixture)
            .filter { it.allRuns.isNotEmpty() }
    }

    val deliveredFixture: StoreFixture? by lazy {
        fixtures.firstOrNull { fixture ->
            fixture.allRuns.last().events.any { it.type == SessionEventType.DOCUMENT_DELIVERED }
        }
    }

    /**
     * Returns a copy of the first fixture whose latest run's events [transform] rewrites, with
     * that run replaced by the rewritten events, or null if [transform] returns null for every
     * fixture in the folder.
     */
    fun transformLatestRun(transform: (List<SessionEvent>) -> List<SessionEvent>?): StoreFixture? {
        for (fixture in fixtures) {
            val lastRun = fixture.allRuns.last()
            val transformedEvents = transform(lastRun.events) ?: continue
            // Clearing events and moving every run into runs makes the rewritten run the latest
            // run in allRuns.
            return fixture.copy(
                events = emptyList(),
                runs = fixture.allRuns.dropLast(1) + StoreFixtureRun(transformedEvents),
            )
        }
        // This is reached when the folder has no fixtures or when transform returned null for
        // every one.
        return null
    }

    companion object SessionDirectoryFactory {
        /**
         * Builds a [SessionDirectory] for the best directory under [outputDirectory] whose name
         * maps to [language], or null if none does. When more than one directory qualifies,
         * prefers the one with the most session folders, then the one whose name sorts first.
         */
        fun create(language: Language, outputDirectory: File): SessionDirectory? =
            outputDirectory.listFiles().orEmpty()
                .filter { folder ->
                    folder.isDirectory &&
                        runCatching { languageForStoreLocale(folder.name) }.getOrNull() == language
                }
                .map(::SessionDirectory)
                .sortedWith(compareByDescending<SessionDirectory> { it.countSessions() }.thenBy { it.dirName })
                .firstOrNull()
    }
}
