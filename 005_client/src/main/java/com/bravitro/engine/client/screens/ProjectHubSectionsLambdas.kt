/*
 * Holds the project hub's load-more button content. The label is resolved when it composes, not
 * when this object is built.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Composable slot lambdas used by ProjectHubSections.kt.
 */
internal object ProjectHubSectionsLambdas {
    /**
     * The RowScope receiver matches a button content slot. The text comes from the
     * MY_SKILLS_LOAD_MORE key through the resolver in scope.
     */
    val loadMoreLabel: @Composable RowScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(text = resolver(UiText.MY_SKILLS_LOAD_MORE))
    }
}
