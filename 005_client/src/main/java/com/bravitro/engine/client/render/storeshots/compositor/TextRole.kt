package com.bravitro.engine.client.render.storeshots.compositor

/**
 * Font roles, each with the `wght` used for the Nunito face and the one used for the Noto faces.
 */
internal enum class TextRole(
    val nunitoWeight: Float,
    val notoWeight: Float,
) {
    /**
     * Nunito runs heavier than Noto in every role, 80 to 100 units, e.g. Headline 880 against 800.
     */
    Headline(nunitoWeight = 880f, notoWeight = 800f),

    Subline(nunitoWeight = 600f, notoWeight = 500f),

    StatusBar(nunitoWeight = 700f, notoWeight = 600f),

    Label(nunitoWeight = 700f, notoWeight = 600f),
}
