package com.bravitro.engine.api.client

/** Auth provider ids. */
object AuthProviders {
  const val googleAuth = "auth.google"
  const val appleAuth = "auth.apple"
  /**
   * Keys removed from the client map before it is merged with the server map.
   */
  val authProviderIds = setOf(googleAuth, appleAuth)

  /** Overlays [client] on [server], leaving out the auth provider keys of [client]. */
  fun mergeWithoutAuthProviders(
    server: Map<String, Boolean>,
    client: Map<String, Boolean>,
  ): Map<String, Boolean> = server + (client - authProviderIds)
}
