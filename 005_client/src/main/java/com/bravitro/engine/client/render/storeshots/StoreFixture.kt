package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.sse.SessionEvent
import java.io.File
import kotlinx.serialization.Serializable

/** Fixture data for store screenshot captures. */
@Serializable
data class StoreFixture(
  val sessionId: String = "store-fixture",
  /** Optional request text. */
  val requestText: String? = null,
  /** Optional server-style SSE event log to hydrate a session timeline. */
  val events: List<SessionEvent> = emptyList(),
  /** Optional server-style artifact bundle. */
  val artifacts: SessionArtifactsResponse? = null,
  /** Optional multi-run timeline fixture. When set, this overrides [events]/[artifacts]. */
  val runs: List<StoreFixtureRun> = emptyList(),
  /** Optional command catalog fixture. */
  val commands: List<CommandDto>? = null,
  /** Optional composer draft text. */
  val composerDraft: String? = null,
  /** Optional quiz fixture. */
  val quiz: StoreFixtureQuiz? = null,
  /** Optional chat list fixture. */
  val chats: List<SessionSummary>? = null,
  /** Optional title override. */
  val title: String? = null,
  /** Optional context fixture name. */
  val contextFixture: String? = null,
) {
  /** Runs shown by a fixture, with single-run compatibility preserved. */
  val allRuns: List<StoreFixtureRun>
    get() =
      runs.ifEmpty {
        // With no runs, the legacy single-run fields are wrapped as one run only if either holds
        // data; an empty event list and null artifacts yield no runs rather than one blank run.
        if (events.isEmpty() && artifacts == null) emptyList()
        else listOf(StoreFixtureRun(events = events, artifacts = artifacts))
      }

  companion object {
    /**
     * Reads the whole file as text and decodes it with the shared JsonCodec settings; any field
     * absent from the JSON takes its constructor default, so an empty object gives a fixture with
     * no runs.
     */
    fun loadFromFile(
      file: File,
    ): StoreFixture = EngineJson.json()
      .decodeFromString(serializer(), file.readText())
  }
}
