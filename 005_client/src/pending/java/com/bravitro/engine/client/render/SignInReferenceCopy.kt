package com.bravitro.engine.client.render

/** The sign-in screen as a [StringsMaterial] to [StringsScreen] function. */
internal val SignInReferenceCopy: (StringsMaterial) -> StringsScreen = { session -> signIn(session) }
