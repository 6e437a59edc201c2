/*
 * Checks that a chat's run history survives a JSON round trip through EngineJson, and that
 * SessionMessage lists written with a legacy type discriminator decode only when
 * SessionMessage.legacyNames is installed. A small builder fixes every CompletedRun field except
 * the messages, so each test varies only what it checks.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import kotlinx.collections.immutable.persistentListOf
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class SessionRunHistoryTest {
    /**
     * Every field but the message list is fixed, so equality after decoding depends only on the
     * messages and the order of the runs.
     */
    private fun run(vararg messages: SessionMessage) = CompletedRun(
        requestText = "Plan my week",
        messages = persistentListOf(*messages),
        finalResult = "done",
        terminalPhase = null,
        evaluateScore = null,
        evaluateVerdict = null,
        artifacts = null,
        sawImplement = false,
        savedArtifactPath = null,
        artifactStorageStatus = ArtifactStorageStatus.Unknown,
        generatedFiles = persistentListOf("plan.md"),
        isFailed = false,
        failureDetail = null,
    )

    @Test
    fun reopenedChatGetsItsRunsMessagesInOrderAndResumesAfterTheLastEvent() {
        val history = SessionRunHistory(
            runs = listOf(
                run(SessionMessage.AssistantText("first"), SessionMessage.ErrorMessage("Stopped", null)),
                run(SessionMessage.AssistantText("second")),
            ),
            current = CurrentRunReplay(requestText = "and now?", afterEventId = "42"),
        )
        val json = EngineJson.json()

        // Encoding and decoding with the same EngineJson instance must give back an equal value,
        // so every field has to survive serialization, including the null ErrorMessage body and
        // the afterEventId cursor.
        val restored = json.decodeFromString(SessionRunHistory.serializer(), json.encodeToString(SessionRunHistory.serializer(), history))

        assertEquals(history, restored)
        // Checks the run order: the first run's first message is "first" and the second run's is
        // "second", so a reordering would swap them.
        assertEquals(listOf("first", "second"), restored.runs.map { (it.messages.first() as SessionMessage.AssistantText).text })
        assertEquals("42", restored.current.afterEventId)
    }

    @Test
    fun historySavedUnderTheOldNamesDecodesOnlyThroughLegacyNames() {
        val old = """[{"type":"com.sharpshooter.client.engine.screens.SessionMessage.ErrorMessage","label":"Stopped","body":null}]"""
        val messages = ListSerializer(SessionMessage.serializer())

        // Only the Json configured with legacyNames resolves this discriminator, and the plain
        // Json call below must throw on the same input.
        val decoded = Json { serializersModule = SessionMessage.legacyNames }.decodeFromString(messages, old)

        assertEquals(listOf<SessionMessage>(SessionMessage.ErrorMessage("Stopped", null)), decoded)
        assertFailsWith<SerializationException> { Json.decodeFromString(messages, old) }
        // The body has no default: an error message without the key is refused.
        assertFailsWith<SerializationException> {
            // This discriminator is the current serial name, so the failure comes only from the
            // missing body key.
            Json.decodeFromString(messages, """[{"type":"${SessionMessage.ErrorMessage.serializer().descriptor.serialName}","label":"x"}]""")
        }
    }
}
