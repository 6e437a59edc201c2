/*
 * Exposes withLinkSources as a function from an event prefix to an optional event list.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.sse.SessionEvent

internal val SearchingUnreportedReference: (List<SessionEvent>) -> List<SessionEvent>? =
  { prefix -> withLinkSources(prefix) }
