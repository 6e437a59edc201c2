package com.bravitro.engine.api.client

/**
 * Deep-link paths, query parameters and URL builders. Callers supply the
 * URL `scheme`.
 */
object DeepLinks {
  /**
   * A bare scheme name with no "://", unlike the paths below.
   */
  const val authCallbackScheme = "auth-callback"

  /** Path segment for `scheme://new`. */
  const val newPath = "new"

  /** Path segment for `scheme://chat/<id>`. */
  const val chatPath = "chat"

  /** Path segment for `scheme://share`. */
  const val sharePath = "share"

  /**
   * Query parameter name for text in a deep link.
   */
  const val textParam = "text"

  const val speedParam = "speed"

  /** Value of [speedParam] added by [newRequestLink] when `quick` is set. */
  const val quickValue = "quick"

  const val chatsPath = "chats"

  /**
   * Upper limit on an item count.
   */
  const val maxItems = 50

  /** Build a `scheme://new` URL, optionally with the quick flag. */
  fun newRequestLink(scheme: String, quick: Boolean = false) =
    "$scheme://$newPath" + if (quick) "?$speedParam=$quickValue" else ""

  /** Build a `scheme://chat/<id>` URL. */
  fun chatLink(scheme: String, chatId: String) = "$scheme://$chatPath/$chatId"

  /** Build a `scheme://share` URL. */
  fun shareLink(scheme: String) = "$scheme://$sharePath"
}
