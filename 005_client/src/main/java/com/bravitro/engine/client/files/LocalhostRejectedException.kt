package com.bravitro.engine.client.files

/**
 * Thrown when [DaemonEndpoint.resolveBaseUrl] rejects a daemon URL in a
 * release build (unparseable, not HTTPS, or a localhost/private host).
 */
class LocalhostRejectedException(host: String) :
    IllegalStateException(
        "DaemonClient: host '$host' is a localhost/private address — only public " +
            "staging/prod endpoints are allowed",
    )
