/*
 * Exposes withSourcesUpToDelivery as a function from an event prefix to an optional event list.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.sse.SessionEvent

internal val SearchingReference: (List<SessionEvent>) -> List<SessionEvent>? = { prefix -> withSourcesUpToDelivery(prefix) }
