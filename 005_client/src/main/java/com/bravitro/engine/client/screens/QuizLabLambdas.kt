/*
 * Provides the quiz lab's close-button content. Its CLOSE text is resolved from
 * LocalStringResolver each time it composes.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Composable slot lambdas used by QuizLab.kt.
 */
internal object QuizLabLambdas {
    /**
     * The RowScope receiver lets this be passed directly as a button content slot.
     */
    val closeLabel: @Composable RowScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(text = resolver(UiText.CLOSE))
    }
}
