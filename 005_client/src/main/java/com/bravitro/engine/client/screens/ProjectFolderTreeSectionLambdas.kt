/*
 * Holds prebuilt composable lambdas for the folder tree's lazy list: a label for other-device
 * files, reading and empty states, and a bullet glyph. The three row lambdas read
 * LocalStringResolver when the row composes, and they share 16dp horizontal and 12dp vertical
 * padding.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Composable slot lambdas used by ProjectFolderTreeSection.kt.
 */
internal object ProjectFolderTreeSectionLambdas {
    /**
     * Reads LocalStringResolver inside the lambda, so the text follows the resolver supplied where
     * the item is composed, not where this object is built.
     */
    val otherDeviceFilesLabel: @Composable LazyItemScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(
            text = resolver(UiText.PROJECT_OTHER_DEVICE_FILES),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * Shown while the folder is being read. It uses the same padding and bodyMedium style as the
     * other-device label, so the rows line up.
     */
    val folderReadingLabel: @Composable LazyItemScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(
            text = resolver(UiText.FOLDER_READING),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * Uses EmptyState instead of plain Text. Its test tag lets UI tests find the empty-folder row.
     */
    val folderEmptyView: @Composable LazyItemScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        EmptyState(
            title = resolver(UiText.FOLDER_EMPTY),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            testTag = "engine.project_detail.folder.empty",
        )
    }

    /**
     * Has no LazyItemScope receiver, so it fits plain composable slots. It resolves no string and
     * takes the theme's primary color.
     */
    val bulletIcon: @Composable () -> Unit = {
        Text(
            text = "•",
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
