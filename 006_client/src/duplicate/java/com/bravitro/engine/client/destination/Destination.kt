/*
 * Models a navigation target as one of two cases, a screen state or a slot, each carrying its
 * client flavor. The key identifies the target, and the title joins a fixed section label with the
 * flavor's displayName.
 */
package com.bravitro.engine.client.destination

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.SlotId
import com.bravitro.engine.client.ScreenState

/**
 * A top-level surface: either a screen or a slot, each shown with its client flavor.
 */
sealed interface Destination {

    val key: String

    val title: String

    val flavor: ClientFlavorSpec

    data class Screen(val uiState: ScreenState, override val flavor: ClientFlavorSpec) : Destination {

        override val key: String
            get() = SessionComponent.keyOf(uiState)

        /**
         * Computed on every read, so a flavor whose displayName is "Pro" gives "Screens · Pro".
         */
        override val title: String
            get() = "Screens · " + flavor.displayName
    }

    data class Slot(val slotId: SlotId, override val flavor: ClientFlavorSpec) : Destination {

        override val key: String
            get() = slotId.value

        override val title: String
            get() = "Slots · " + flavor.displayName
    }
}
