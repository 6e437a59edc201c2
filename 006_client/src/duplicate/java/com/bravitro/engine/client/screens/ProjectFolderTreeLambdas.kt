/*
 * Keeps single shared instances of the rows shown in the project folder tree's lazy list: a note
 * about files on another device, a reading indicator and an empty-folder placeholder, plus a
 * primary-colored bullet for entries. Each is built once with the object, and its public getter
 * always returns that same instance.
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
import com.bravitro.engine.client.strings.UiString

/**
 * Composable lambdas used by the project folder tree: the status rows of the
 * list and the bullet shown before entries.
 */
object ProjectFolderTreeLambdas {

    /**
     * Has a LazyItemScope receiver, so it fills a lazy list item slot; the 16dp horizontal and
     * 12dp vertical padding matches the other two status rows.
     */
    private val _otherDeviceFilesText: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Text(
                LocalStringResolver.current.resolve(UiString.PROJECT_OTHER_DEVICE_FILES),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    @get:JvmName("getOtherDeviceFilesText")
    val otherDeviceFilesText: @Composable LazyItemScope.() -> Unit get() = _otherDeviceFilesText

    private val _folderReadingText: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Text(
                LocalStringResolver.current.resolve(UiString.FOLDER_READING),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    @get:JvmName("getFolderReadingText")
    val folderReadingText: @Composable LazyItemScope.() -> Unit get() = _folderReadingText

    /**
     * Unlike the two text rows, this delegates to PlaceholderView and passes a test tag, so tests
     * can locate the empty state.
     */
    private val _folderEmptyText: @Composable LazyItemScope.() -> Unit =
        @Composable {
            PlaceholderView(
                message = LocalStringResolver.current.resolve(UiString.FOLDER_EMPTY),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                testTagId = "engine.project_detail.folder.empty",
            )
        }
    @get:JvmName("getFolderEmptyText")
    val folderEmptyText: @Composable LazyItemScope.() -> Unit get() = _folderEmptyText

    /**
     * Takes no receiver scope, so it can sit in any composable content, not only list items; its
     * color is read from the theme when it composes.
     */
    private val _bulletText: @Composable () -> Unit = @Composable {
        Text("•", color = MaterialTheme.colorScheme.primary)
    }
    @get:JvmName("getBulletText")
    val bulletText: @Composable () -> Unit get() = _bulletText
}
