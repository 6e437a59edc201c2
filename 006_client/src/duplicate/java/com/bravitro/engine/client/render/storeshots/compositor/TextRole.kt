package com.bravitro.engine.client.render.storeshots.compositor

/**
 * The font stack's text roles and their weights.
 *
 * @property nunitoWeight The variable `wght` Nunito applies on this role.
 * @property notoWeight The variable `wght` the script families apply on this role.
 */
internal enum class TextRole(val nunitoWeight: Float, val notoWeight: Float) {
    /**
     * Nunito runs heavier than the Noto families in every role; StatusBar and Label share weights.
     */
    Headline(880f, 800f),
    Subline(600f, 500f),
    StatusBar(700f, 600f),
    Label(700f, 600f),
}
