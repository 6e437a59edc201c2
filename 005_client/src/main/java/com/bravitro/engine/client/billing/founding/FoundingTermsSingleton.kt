package com.bravitro.engine.client.billing.founding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Shared row content that shows the founding terms text.
 */
internal object FoundingTermsSingleton {
    /**
     * Held as one shared value so every row reuses the same lambda; the text is resolved on each
     * composition through LocalStringResolver.current.
     */
    val foundingTermsLambda: @Composable RowScope.() -> Unit = {
        val s = LocalStringResolver.current.resolve(UiText.FOUNDING_TERMS)
        Text(text = s)
    }
}
