package com.bravitro.engine.api.workflow

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The seven quality-and-time tiers, in ascending depth.
 *
 * `VERY_FAST` and `EXTREME` are not selectable and have no time range.
 */
@Serializable(with = EffortLevel.EffortLevelSerializer::class)
public enum class EffortLevel(
    public val displayName: ResearchDepth,
    public val allowsRedraft: Boolean,
    public val skipsSkillFabrication: Boolean,
    public val costRange: String,
    /** True for levels a user may select. `VERY_FAST` and `EXTREME` are not. */
    public val selectable: Boolean,
    /** Typical completion time in minutes, or null where no range is given (e.g. `INSTANT`, see [firstTextSeconds]). */
    public val minutes: IntRange? = null,
    /** When non-null and [minutes] is null, time is shown as a first-text latency (`≤ N s`). */
    public val firstTextSeconds: Int? = null,
    /** Target first-text latency in seconds; only `INSTANT` sets it. */
    public val firstTextTargetSeconds: Int? = null,
    /** First-text latency in seconds when a demand has figures; only `INSTANT` sets it. */
    public val firstTextWithFiguresSeconds: Int? = null,
) {
    /**
     * Declaration order is the depth order. atLeast, atMost and findNextAbove compare ordinals, so
     * inserting or reordering an entry changes every comparison. displayName is one tier deeper
     * than the entry name, for example INSTANT shows as ResearchDepth.LIGHTNING.
     */
    INSTANT(
        ResearchDepth.LIGHTNING, allowsRedraft = false, skipsSkillFabrication = false,
        costRange = "$0.01–$0.05", selectable = true, minutes = null, firstTextSeconds = 15,
        firstTextTargetSeconds = 10, firstTextWithFiguresSeconds = 40,
    ),
    LIGHTNING(
        ResearchDepth.FAST, allowsRedraft = false, skipsSkillFabrication = false,
        costRange = "$0.02–$0.30", selectable = true, minutes = 3..7,
    ),
    VERY_FAST(
        ResearchDepth.FAST, allowsRedraft = false, skipsSkillFabrication = false,
        costRange = "$0.02–$0.30", selectable = false, minutes = null,
    ),
    FAST(
        ResearchDepth.BALANCED, allowsRedraft = false, skipsSkillFabrication = false,
        costRange = "$0.05–$0.80", selectable = true, minutes = 5..11,
    ),
    BALANCED(
        ResearchDepth.THOROUGH, allowsRedraft = false, skipsSkillFabrication = false,
        costRange = "$0.10–$1.50", selectable = true, minutes = 8..20,
    ),
    DEEP(
        ResearchDepth.RESEARCH, allowsRedraft = true, skipsSkillFabrication = false,
        costRange = "$0.30–$5.00", selectable = true, minutes = 12..25,
    ),
    EXTREME(
        ResearchDepth.RESEARCH, allowsRedraft = true, skipsSkillFabrication = false,
        costRange = "$0.30–$5.00", selectable = false, minutes = null,
    );

    /** The user-visible short label. */
    public val label: String get() = displayName.label

    /** A human time-to-completion string, e.g. `3–7 min` or `≤ 15 s`; empty when neither is known. */
    public val timeLabel: String
        get() {
            // minutes takes precedence, so firstTextSeconds is only shown for levels without a
            // range. Of the shown entries that is only INSTANT, giving "≤ 15 s". VERY_FAST and
            // EXTREME have neither field and get "".
            minutes?.let { return "${it.first}–${it.last} min" }
            firstTextSeconds?.let { return "≤ $it s" }
            return ""
        }

    /**
     * Returns the deeper of this level and [floor]; returns `this` unchanged when [floor] is null.
     */
    public fun atLeast(floor: EffortLevel?): EffortLevel =
        if (floor == null || this.ordinal >= floor.ordinal) this else floor

    /** The mirror of [atLeast]: caps depth at [ceiling] — `min(this, ceiling)`; returns `this` when null. */
    public fun atMost(ceiling: EffortLevel?): EffortLevel =
        if (ceiling == null || this.ordinal <= ceiling.ordinal) this else ceiling

    /**
     * Because selectableLevels filters on selectable, findNextAbove never returns VERY_FAST or
     * EXTREME. For example, findNextAbove(LIGHTNING) is FAST, and findNextAbove(DEEP) is null.
     */
    public companion object {
        /** Selectable levels in ascending depth. */
        public fun selectableLevels(): List<EffortLevel> = entries.filter { it.selectable }

        /** The first *selectable* level deeper than [level] that satisfies [predicate], or null. */
        public fun findNextAbove(level: EffortLevel, predicate: (EffortLevel) -> Boolean = { true }): EffortLevel? =
            selectableLevels().firstOrNull { it.ordinal > level.ordinal && predicate(it) }

        /** The default effort level. */
        public val default: EffortLevel get() = LIGHTNING

        /**
         * Old names map to the level one step deeper than the same-named tier. For example,
         * "QUICK" yields BALANCED, not FAST. Real entry names are matched first, so an alias never
         * shadows an enum name.
         */
        private val LEGACY_ALIASES = mapOf(
            "QUICK" to BALANCED,
            "STANDARD" to DEEP,
            "THOROUGH" to EXTREME,
        )

        /** Case-insensitive lookup by name, falling back to legacy aliases; null when nothing matches. */
        public fun parse(s: String?): EffortLevel? {
            if (s == null) return null
            // Trimming and uppercasing let " deep " and "Deep" both resolve to DEEP. uppercase()
            // uses the invariant locale, so the result does not vary with the device language.
            val normalized = s.trim().uppercase()
            return entries.firstOrNull { it.name == normalized } ?: LEGACY_ALIASES[normalized]
        }
    }

    /** Wire codec for the enum name; legacy aliases are input-only and never emitted. */
    public object EffortLevelSerializer : KSerializer<EffortLevel> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
            "com.bravitro.engine.api.workflow.EffortLevel", PrimitiveKind.STRING,
        )

        /**
         * Only the canonical name is written, so an alias read on input is re-emitted as its
         * target. For example, "STANDARD" round-trips to "DEEP".
         */
        override fun serialize(encoder: Encoder, value: EffortLevel) =
            encoder.encodeString(value.name)

        override fun deserialize(decoder: Decoder): EffortLevel {
            val raw = decoder.decodeString()
            // Both an unknown name and an empty string fail here. The message lists only real
            // entry names, never the aliases.
            return parse(raw) ?: throw SerializationException(
                "Unknown effort '$raw'. Expected one of " +
                    entries.joinToString { it.name } + ".",
            )
        }
    }
}
