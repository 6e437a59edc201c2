package com.bravitro.engine.client.auth

import co.touchlab.kermit.Logger

// Shared Kermit logger for the auth package.
internal val AuthLog: Logger = Logger.withTag("AuthState")
