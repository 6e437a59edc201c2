/*
 * Describes one navigation entry whose screen is built on demand: the factory takes a string
 * resolver and coroutine scope and returns the composable to show.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope

internal class NavigationItem(
  val name: String,
  val click: String? = null,
  val whole: Boolean = true,
  val anchor: String? = null,
  val screen: (StringResolver, CoroutineScope) -> @Composable () -> Unit,
)
