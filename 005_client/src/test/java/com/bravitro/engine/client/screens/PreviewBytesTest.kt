/*
 * Calls loadBytes with fake readers. The first reader must be asked once for a.png with a limit of
 * 12L * 1024 * 1024 = 12,582,912 bytes, and its bytes must land in the state. The second reader
 * throws an IOException, and the state that held those bytes must drop back to null rather than
 * the exception escaping.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.mutableStateOf
import java.io.IOException
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

class PreviewBytesTest {
    @Test
    fun `a preview asks for at most 12 MiB and a failed read clears the image`() = runBlocking {
        val state = mutableStateOf<ByteArray?>(null)
        val asked = mutableListOf<Pair<String, Long>>()

        loadBytes({ name, max -> asked += name to max; byteArrayOf(1, 2) }, "a.png", state)
        assertEquals(listOf("a.png" to 12L * 1024 * 1024), asked)
        assertContentEquals(byteArrayOf(1, 2), state.value)

        loadBytes({ _, _ -> throw IOException("gone") }, "a.png", state)
        assertNull(state.value)
    }
}
