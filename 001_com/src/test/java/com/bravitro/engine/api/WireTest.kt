/*
 * Checks wire-level helpers: IP address normalizing and CIDR matching, conversion of raw ECDSA
 * signatures to DER, daily claim streak arithmetic, and JSON decoding that drops values it doesn't
 * recognise instead of failing. Most tests compare fixed inputs with fixed outputs. The last one
 * decodes through EngineJson.json so that the lenient field serializers are exercised together.
 */
package com.bravitro.engine.api

import com.bravitro.engine.api.auth.EcdsaSignatures
import com.bravitro.engine.api.cost.DailyClaims
import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.ip.IpAddressUtil
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.localmodel.LocalHint
import com.bravitro.engine.api.media.MediaNotice
import com.bravitro.engine.api.quiz.QuizAsks
import com.bravitro.engine.api.sse.parseSessionEvent
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.GoalState
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class WireTest {
    @Test
    fun ipAddressesAndRanges() {
        // An IPv4-mapped IPv6 address in brackets comes back as plain IPv4, while other IPv6
        // addresses are reduced to their /64 prefix in lower case.
        assertEquals("192.0.2.200", IpAddressUtil.normalize("[::ffff:192.0.2.200]"))
        assertEquals("2001:db8:0:0::/64", IpAddressUtil.normalize("2001:0DB8::1"))
        // An octet over 255 and a second :: are both rejected with null.
        assertNull(IpAddressUtil.normalize("256.1.1.1"))
        assertNull(IpAddressUtil.normalize("1::2::3"))
        assertEquals("not-an-ip", IpAddressUtil.normalizeOrSelf("not-an-ip"))
        val range = IpAddressUtil.parseCidr("100.68.0.0/22")!!
        assertTrue(range.containsAddress(IpAddressUtil.parseAddress("100.68.3.255")!!))
        assertFalse(range.containsAddress(IpAddressUtil.parseAddress("100.68.4.0")!!))
        assertTrue(range.overlaps(IpAddressUtil.parseCidr("100.64.0.0/10")!!))
        assertFalse(range.overlaps(IpAddressUtil.parseCidr("::/0")!!))
        // Prefixes over 32 and prefixes written with a leading zero are rejected.
        assertNull(IpAddressUtil.parseCidr("10.0.0.0/33"))
        assertNull(IpAddressUtil.parseCidr("10.0.0.0/08"))
    }

    @Test
    fun ecdsaSignatureToDer() {
        // 64 raw bytes, r then s: r is 1 with 31 leading zero bytes, and s starts with 0x80, so
        // its top bit is set.
        val raw = ByteArray(32).also { it[31] = 1 } + ByteArray(32) { if (it == 0) 0x80.toByte() else 2 }
        val der = EcdsaSignatures.toDerSignature(raw)
        // r shrinks to INTEGER 02 01 01, and s needs a 0 byte so it isn't read as negative, giving
        // 02 21 00 80 and 33 bytes; the content of 3 + 35 = 38 follows the SEQUENCE tag 30, for 40
        // bytes in all.
        assertContentEquals(byteArrayOf(0x30, 38, 0x02, 1, 1, 0x02, 33, 0), der.copyOfRange(0, 8))
        assertEquals(0x80.toByte(), der[8])
        assertEquals(40, der.size)
        // Input that isn't 64 bytes long is refused.
        assertFailsWith<IllegalArgumentException> { EcdsaSignatures.toDerSignature(ByteArray(63)) }
    }

    @Test
    fun dailyClaimStreaks() {
        // Day numbers round down, so one millisecond before the epoch is day -1, and 5 ms after
        // the epoch the next day starts at 86,400,000.
        assertEquals(-1, DailyClaims.epochDay(-1))
        assertEquals(86_400_000L, DailyClaims.startOfNextDay(5))
        // With a null second argument the result is DEFAULT_DAY; the next lines pin the results
        // for second arguments of 9, 1 and 12 against 10.
        assertEquals(DailyClaims.DEFAULT_DAY, DailyClaims.nextStreakDay(2, null, 10))
        assertEquals(2, DailyClaims.nextStreakDay(1, 9, 10))
        assertEquals(DailyClaims.MAX_DAY, DailyClaims.nextStreakDay(2, 1, 10))
        assertEquals(1, DailyClaims.nextStreakDay(1, 12, 10))
        val last = DailyClaims.createOffer(5, 0, "hi")
        // An offer built with 5 expects 3 left, no next time and no reason, while one built with 0
        // passes the given reason through.
        assertEquals(3, last.left); assertNull(last.nextAt); assertNull(last.reason)
        assertEquals("hi", DailyClaims.createOffer(0, 0, "hi").reason)
    }

    @Test
    fun lenientSerializersDropUnknownValues() {
        assertEquals(FailureKind.entries.first(), parseSessionEvent("""{"type":"error","failure_kind":"${FailureKind.entries.first().name}"}""").failureKind)
        // An unknown failure_kind becomes null while the event itself still parses.
        assertNull(parseSessionEvent("""{"type":"error","failure_kind":"NEW_KIND"}""").failureKind)
        // %s is filled with the notice value, and the roles array mixes a valid role, an unknown
        // role and a bare number.
        val job = """{"request":{"session_id":"s","operation_id":"o","prompt":"p","roles":[{"path":"a.png","role":"style"},{"path":"b.png","role":"??"},7]},"state":"COMPLETE","notice":%s}"""
        val decoded = EngineJson.json.decodeFromString(ImageGenerationJob.serializer(), job.format("\"FROM_LATER_BUILD\""))
        assertNull(decoded.notice)
        // Only the valid role survives; the unknown role and the 7 are dropped.
        assertEquals(listOf(PictureRole.STYLE), decoded.request.roles.map { it.role })
        assertEquals(MediaNotice.EMPTY, EngineJson.json.decodeFromString(ImageGenerationJob.serializer(), job.format("\"EMPTY\"")).notice)
        val hint = EngineJson.json.decodeFromString(LocalHint.serializer(),
            """{"outcome":"NOPE","effort":"DEEP","missing":["${QuizAsks.USER_FACT}","BOGUS"],"elapsed_ms":1e9}""")
        // The unknown outcome becomes null, BOGUS is dropped from missing, and elapsed_ms of 1e9
        // comes back as 60,000.
        assertEquals(LocalHint(null, EffortLevel.DEEP, listOf(QuizAsks.USER_FACT), 60_000), hint)
        // A missing field of the wrong type yields a hint with all defaults rather than an error.
        assertEquals(LocalHint(), EngineJson.json.decodeFromString(LocalHint.serializer(), """{"missing":"not a list"}"""))
        assertEquals(hint, EngineJson.json.decodeFromString(LocalHint.serializer(), EngineJson.json.encodeToString(LocalHint.serializer(), hint)))
        assertEquals(GoalState.UNKNOWN, EngineJson.json.decodeFromString(GoalState.serializer(), "\"LATER\""))
    }
}
