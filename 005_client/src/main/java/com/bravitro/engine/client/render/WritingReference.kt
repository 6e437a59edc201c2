/*
 * Exposes withDocumentProgress as a function from an event prefix to an optional event list.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.sse.SessionEvent

internal val WritingReference: (List<SessionEvent>) -> List<SessionEvent>? = { prefix -> withDocumentProgress(prefix) }
