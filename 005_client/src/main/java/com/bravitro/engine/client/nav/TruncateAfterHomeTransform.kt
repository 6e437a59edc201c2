package com.bravitro.engine.client.nav

/**
 * Reduces a route list to everything up to and including the **last** [Routes.Home], dropping the
 * routes after it.
 *
 * If there is no `Home` at all, returns only the first route (or an empty list for an empty input).
 */
class TruncateAfterHomeTransform : (List<Routes>) -> List<Routes> {

    override operator fun invoke(routes: List<Routes>): List<Routes> =
        truncateAfterHome(routes)

    fun truncateAfterHome(routes: List<Routes>): List<Routes> {
        val lastHome = routes.indexOfLast { it is Routes.Home }
        // [Home, A, Home, B] gives [Home, A, Home]; [A, B] with no Home gives empty here.
        val kept = if (lastHome >= 0) routes.take(lastHome + 1) else emptyList()
        // The fallback keeps the stack non-empty whenever the input was: [A, B] becomes [A].
        return kept.ifEmpty { routes.take(1) }
    }
}
