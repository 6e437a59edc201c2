/*
 * Reports override keys the engine does not define, listing their id values.
 */
package com.bravitro.engine.client.registry

import com.bravitro.engine.api.client.SlotId

/**
 * Thrown by SlotRegistry.resolve for keys outside SlotIds.allSlots.
 */
public class UnknownSlotException(public val unknownIds: Set<SlotId>) :
    IllegalArgumentException("Flavor registered overrides for engine-unknown SlotIds: ${unknownIds.map { it.value }}")
