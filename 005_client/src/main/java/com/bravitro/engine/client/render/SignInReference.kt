package com.bravitro.engine.client.render

/** The sign-in screen as a [StoreShotSession] to [StringsScreen] function. */
internal val SignInReference: (StoreShotSession) -> StringsScreen = { session -> signIn(session) }
