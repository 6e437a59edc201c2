/*
 * Holds a Compose row lambda that reads the current localized strings and shows the founding terms
 * text.
 */
package com.bravitro.engine.client.billing.founding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * The lambda's receiver is RowScope, so it can only be used as the content of a Row.
 */
internal object FoundingComposables {
    /** Row content showing the localized founding terms text. */
    val termsComposable: @Composable RowScope.() -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.FOUNDING_TERMS))
    }
}
