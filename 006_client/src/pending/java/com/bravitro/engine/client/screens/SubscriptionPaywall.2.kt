package com.bravitro.engine.client.screens

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.theme.AppDimens

/**
 * Secondary text, centred to match the column.
 */
@Composable
private fun Message(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center
    )
}

// Scrolling column, centred both ways, with the content placed above the footer.
@Composable
private fun Centered(
    footer: @Composable ColumnScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {

    val dimens: AppDimens = LocalSpacing.current

    // Modifier order matters: widthIn before fillMaxSize keeps the filled width under the cap, and
    // padding after verticalScroll insets the content inside the scrolling area, so the padding
    // scrolls with it.
    Column(
        verticalArrangement = Arrangement.spacedBy(dimens.spacing(),Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .widthIn(max = strokeWidth(720))
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.horizontalPadding())
    ) {
        // The order of these calls sets the vertical order, so swapping them puts the footer above
        // the content.
        content()
        footer()
    }
}
