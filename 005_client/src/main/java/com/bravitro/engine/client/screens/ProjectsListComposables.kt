/*
 * Holds the projects list screen's fixed UI fragments (titles, labels, icons and button contents)
 * as composable lambdas created once in a singleton, so callers pass the same instances on every
 * recomposition. Each text or description is looked up through LocalStringResolver.current when
 * the lambda runs, so it follows whichever resolver the surrounding composition provides.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Shared composable lambdas used by the projects list screen.
 */
internal object ProjectsListComposables {
  /**
   * Reads the resolver when the lambda is composed rather than when the object is initialised,
   * since CompositionLocal values can only be read inside a composition.
   */
  val projectsTitle: @Composable () -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.PROJECTS),
    )
  }

  /**
   * Draws nothing; it fits a slot that requires a lambda but should stay empty.
   */
  val emptyContent: @Composable () -> Unit = {}

  val refreshIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = LocalStringResolver.current.resolve(UiText.REFRESH),
    )
  }

  val newProjectText: @Composable () -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.NEW_PROJECT),
    )
  }

  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it.
   */
  val addIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Add, contentDescription = null)
  }

  /**
   * The RowScope receiver matches the content slot of Material3 buttons, so this and the other
   * RowScope lambdas can be passed directly as button content.
   */
  val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.RETRY),
    )
  }

  val filterProjectsLabel: @Composable () -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.FILTER_PROJECTS),
    )
  }

  val createAnywayButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.CREATE_ANYWAY),
    )
  }

  val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.CANCEL),
    )
  }

  val projectExistsTitle: @Composable () -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.PROJECT_EXISTS_TITLE),
    )
  }

  val okButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.OK)
    )
  }

  val projectActionFailedTitle: @Composable () -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.PROJECT_ACTION_FAILED_TITLE),
    )
  }

  val projectNameLabel: @Composable () -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.PROJECT_NAME_LABEL),
    )
  }

  /**
   * Shows the close glyph, while its accessibility description is the USE_DEFAULT_LOCATION string.
   */
  val useDefaultLocationIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = LocalStringResolver.current.resolve(UiText.USE_DEFAULT_LOCATION),
    )
  }

  val createButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.CREATE),
    )
  }

  /**
   * Icons.Default is an alias of Icons.Filled, so this icon uses the same filled style as the
   * others.
   */
  val projectOptionsIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.MoreVert,
      contentDescription = LocalStringResolver.current.resolve(UiText.PROJECT_OPTIONS),
    )
  }

  val deleteText: @Composable () -> Unit = {
    Text(
      text = LocalStringResolver.current.resolve(UiText.DELETE),
    )
  }
}
