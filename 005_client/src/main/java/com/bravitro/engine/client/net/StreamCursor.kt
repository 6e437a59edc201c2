package com.bravitro.engine.client.net

/** Tracks the resume cursor of the SSE stream. */
internal class StreamCursor {
    var value: String? = null

    /** The next connect resumes right after [eventId] (Last-Event-ID); null sends none. */
    fun resumeAfter(eventId: String?) {
        value = eventId
    }
}
