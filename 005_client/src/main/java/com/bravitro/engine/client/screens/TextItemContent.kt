/*
 * Renders the line at the given index as small, muted text, padded on both sides and below with
 * the supplied spacing.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.bravitro.engine.client.theme.Spacing

class TextItemContent(private val lines: List<String>, private val spacing: Spacing) :
  @Composable (LazyItemScope, Int) -> Unit {

  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // An index past the end of lines throws, so the list's item count must match lines.size.
    val line = lines[index]
    Text(
      line,
      Modifier.padding(
        start = spacing.horizontalPadding,
        end = spacing.horizontalPadding,
        bottom = spacing.bottomPadding,
      ),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
