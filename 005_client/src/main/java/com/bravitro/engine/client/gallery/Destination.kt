package com.bravitro.engine.client.gallery

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.SlotId
import com.bravitro.engine.client.EngineState

/**
 * One selectable entry in the gallery list.
 *
 * Two page families:
 *  * [ScreenEntry] — entries keyed by [describeStatus] of an [EngineState].
 *  * [SlotEntry] — entries keyed by [SlotId.value].
 *
 * Surface contract:
 *  - key: label shown for the row.
 *  - subtitle: page family + flavor display name.
 *  - spec: the entry's ClientFlavorSpec.
 */
sealed interface Destination {
    /**
     * Both entry kinds return their flavor here.
     */
    val spec: ClientFlavorSpec
    val key: String
    val subtitle: String

    /** One screen entry, keyed by the status of its [uiState]. */
    data class ScreenEntry(
        val uiState: EngineState,
        val flavor: ClientFlavorSpec,
    ) : Destination {
        override val spec: ClientFlavorSpec get() = flavor
        /**
         * Computed on every read, so it follows any change in what describeStatus reports for
         * uiState.
         */
        override val key: String get() = describeStatus(uiState)
        override
        /**
         * For example, a flavor whose displayName is "Dark" gives "Screens · Dark".
         */
        val subtitle: String get() = "Screens · ${spec.displayName}"

        override fun toString(): String = "Screen(uiState=$uiState, flavor=$flavor)"
    }

    /** One slot variant, keyed by [SlotId.value]. */
    data class SlotEntry(
        val slotId: SlotId,
        val flavor: ClientFlavorSpec,
    ) : Destination {
        override val spec: ClientFlavorSpec get() = flavor
        /**
         * Rows from different flavors can share the same key; only the subtitle tells them apart.
         */
        override val key: String get() = slotId.value
        override
        val subtitle: String get() = "Slots · ${spec.displayName}"

        override fun toString(): String = "Slot(slotId=$slotId, flavor=$flavor)"
    }
}
