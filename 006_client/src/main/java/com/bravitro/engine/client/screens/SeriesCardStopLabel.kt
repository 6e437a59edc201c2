/*
 * Holds a reusable composable lambda for the stop label, meant for row-scoped slots such as a
 * button's content.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

object SeriesCardStopLabel {
  val stopLabelContent: @Composable RowScope.() -> Unit = {
    val localStringResolver = LocalStringResolver.current
    Text(
      text = localStringResolver.resolve(UiString.STOP),
    )
  }
}
