package com.bravitro.engine.api.workflow

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * How much work the agent is permitted to do on a request, from INSTANT up to EXTREME.
 * Each level carries its tier, cost range, limit scale and timing values.
 */
@Serializable(with = EffortLevel.EffortLevelSerializer::class)
enum class EffortLevel(
    val displayName: ResearchDepth,
    val allowsRedraft: Boolean,
    val skipsSkillFabrication: Boolean,
    val costRangeUsd: ClosedFloatingPointRange<Double>,
    /** Whether the picker offers this level. */
    val selectable: Boolean,
    val limitScale: Double,
    /** Approximate duration band in minutes; shown by [timeLabel]. */
    val minutes: IntRange? = null,
    /** Seconds to first text; shown by [timeLabel] when no minutes band is set. */
    val firstTextSeconds: Int? = null,
    val waitsForChecks: Boolean = false,
    val firstTextTargetSeconds: Int? = null,
    val firstTextWithFiguresSeconds: Int? = null,
) {
    /**
     * Declaration order is the ranking: atLeast, atMost and findAbove compare ordinals, so
     * reordering entries changes clamping and escalation.
     */
    INSTANT(ResearchDepth.LIGHTNING,  false, false, 0.005..0.05, true,    1.0, firstTextSeconds = 15, firstTextTargetSeconds = 10, firstTextWithFiguresSeconds = 40),
    LIGHTNING(ResearchDepth.FAST,        false, false, 0.005..0.05, true,    1.0, minutes = 3..7),
    /**
     * Not selectable, so findAbove skips it, but atLeast and atMost can still return it.
     */
    VERY_FAST(ResearchDepth.FAST,     false, false, 0.01..0.10,  false,   1.0),
    FAST(ResearchDepth.BALANCED, false, false, 0.02..0.15,  true,    1.5, minutes = 5..11),
    BALANCED(ResearchDepth.THOROUGH,       false, false, 0.10..0.50,  true,    2.0, minutes = 8..20, waitsForChecks = true),
    DEEP(ResearchDepth.RESEARCH,         true,  false, 0.05..0.30, true,    2.5, minutes = 12..25,  waitsForChecks = true),
    EXTREME(ResearchDepth.RESEARCH,            true,  false, 0.05..0.40, false,   2.5, waitsForChecks = true);

    /** The tier's display label. */
    val label: String get() = displayName.label

    /** Seconds before a status is announced; only the LIGHTNING tier sets one. */
    val statusAfterSeconds: Int? get() = when (displayName) {
        ResearchDepth.LIGHTNING -> 3
        // Every tier is listed without an else, so adding an ResearchDepth fails to compile until
        // each of these mappings handles it.
        ResearchDepth.FAST, ResearchDepth.BALANCED, ResearchDepth.THOROUGH, ResearchDepth.RESEARCH -> null
    }

    /** Seconds within which live status starts; null for the LIGHTNING tier. */
    val statusWithinSeconds: Int? get() = when (displayName) {
        ResearchDepth.LIGHTNING -> null
        ResearchDepth.FAST, ResearchDepth.BALANCED, ResearchDepth.THOROUGH, ResearchDepth.RESEARCH -> 10
    }

    /** Longest silence allowed at this tier; null for the LIGHTNING tier. */
    val silenceCeilingSeconds: Int? get() = when (displayName) {
        // The tier argument, not the constant name, picks these values: LIGHTNING has tier FAST
        // and gets 30, while INSTANT has tier LIGHTNING and gets null.
        ResearchDepth.LIGHTNING -> null
        ResearchDepth.FAST -> 30
        ResearchDepth.BALANCED -> 45
        ResearchDepth.THOROUGH, ResearchDepth.RESEARCH -> 60
    }

    /** Whether a plan is shown before the first text; off for the LIGHTNING and FAST tiers. */
    val showsPlanBeforeText: Boolean get() = when (displayName) {
        ResearchDepth.LIGHTNING, ResearchDepth.FAST -> false
        ResearchDepth.BALANCED, ResearchDepth.THOROUGH, ResearchDepth.RESEARCH -> true
    }

    /** Default live-status style for this level's tier. */
    val progressDefault: ProgressDetail get() = when (displayName) {
        ResearchDepth.LIGHTNING, ResearchDepth.FAST, ResearchDepth.BALANCED -> ProgressDetail.SHORT
        ResearchDepth.THOROUGH, ResearchDepth.RESEARCH -> ProgressDetail.DETAILED
    }

    /** The cost range formatted as "start–end". */
    val costRange: String get() = "${CostFormatter.format(costRangeUsd.start)}–${CostFormatter.format(costRangeUsd.endInclusive)}"

    /** Raises this level to [floor] when it is lower. */
    fun atLeast(floor: EffortLevel?): EffortLevel =
        if (floor != null && ordinal < floor.ordinal) floor else this

    /** Lowers this level to at most [ceiling]. */
    fun atMost(ceiling: EffortLevel?): EffortLevel =
        if (ceiling != null && ordinal > ceiling.ordinal) ceiling else this

    /** Approximate-duration text: the minutes band, else the first-text seconds, else empty. */
    val timeLabel: String get() = when {
        // For example, FAST gives "5–11 min".
        minutes != null -> "${minutes.first}–${minutes.last} min"
        // Only INSTANT reaches this branch and gives "≤ 15 s".
        firstTextSeconds != null -> "≤ $firstTextSeconds s"
        else -> ""
    }

    companion object {
        /**
         * LIGHTNING here has tier FAST and a 3–7 minute band.
         */
        val default: EffortLevel get() = LIGHTNING

        /** The levels the picker offers, in ascending order. */
        fun selectableLevels(): List<EffortLevel> = entries.filter { it.selectable }

        /** The lowest selectable level above [level] that passes [predicate], or null when none
         * remain. */
        fun findAbove(level: EffortLevel, predicate: (EffortLevel) -> Boolean = { true }): EffortLevel? =
            selectableLevels().firstOrNull { it.ordinal > level.ordinal && predicate(it) }

        /** Older names mapped to the current levels. */
        private val LEGACY_ALIASES = mapOf(
            "QUICK" to BALANCED,
            "STANDARD" to DEEP,
            "THOROUGH" to EXTREME,
        )

        /** Case-insensitive parse. Accepts the current names and the legacy
         * QUICK/STANDARD/THOROUGH spellings; null when unknown. */
        fun parse(s: String?): EffortLevel? {
            // Null input returns null. Surrounding spaces and letter case are ignored, so " deep "
            // parses as DEEP.
            val key = s?.trim()?.uppercase() ?: return null
            // Current names win over aliases. "THOROUGH" is not an entry name, so it resolves
            // through the alias to EXTREME.
            return entries.find { it.name == key } ?: LEGACY_ALIASES[key]
        }
    }

    /** A String-shaped serializer so unknown wire values name the accepted set. */
    object EffortLevelSerializer : KSerializer<EffortLevel> {
        /**
         * The STRING kind lets formats encode the level as a plain string.
         */
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
            "com.bravitro.engine.api.workflow.EffortLevel",
            PrimitiveKind.STRING,
        )
        /**
         * The constant name goes on the wire, so renaming one breaks stored data. Legacy aliases
         * are only accepted when reading.
         */
        override fun serialize(encoder: Encoder, value: EffortLevel) = encoder.encodeString(value.name)
        override fun deserialize(decoder: Decoder): EffortLevel {
            val name = decoder.decodeString()
            // The message lists every entry, including ones the picker does not offer.
            return parse(name) ?: throw SerializationException(
                "Unknown effort '$name'. Expected one of ${entries.joinToString { it.name }}.",
            )
        }
    }
}
