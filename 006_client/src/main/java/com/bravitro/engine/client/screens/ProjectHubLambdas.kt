/*
 * Holds a single shared instance of the load-more button label for the project hub, built once
 * with the object.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Composable lambdas used by the project hub sections.
 */
object ProjectHubLambdas {
    private val _loadMoreText: @Composable RowScope.() -> Unit = @Composable {
        // The label is resolved through the current localizer each time it composes.
        Text(LocalStringResolver.current.resolve(UiString.MY_SKILLS_LOAD_MORE))
    }
    @get:JvmName("getLoadMoreText")
    val loadMoreText: @Composable RowScope.() -> Unit get() = _loadMoreText
}
