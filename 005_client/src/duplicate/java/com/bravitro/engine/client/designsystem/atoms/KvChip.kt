/*
 * Draws a pill-shaped assist chip that shows a text label, an optional leading slot and a fixed
 * drop-down arrow. Its fill is transparent, its label and icons use the theme's primary color, and
 * its border uses the outline-variant color. The label keeps to one line: it shrinks in steps to
 * fit before it is cut with an ellipsis.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.bravitro.engine.client.theme.isCompactWidth

/**
 * Corners at 50 percent give fully rounded ends at any chip height.
 */
private val pillShape = RoundedCornerShape(percent = 50)

/**
 * Smallest size the label may shrink to; a 14sp style could drop at most six 0.5sp steps.
 */
private val minLabelSize = 11.sp

@Composable
fun KvChip(
    label: String,
    onClick: () -> Unit,
    leading: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val compact = isCompactWidth()
    val labelStyle = MaterialTheme.typography.labelLarge
    // With a transparent container, the surface behind the chip shows through.
    val colors = AssistChipDefaults.assistChipColors(
        containerColor = Color.Transparent,
        labelColor = MaterialTheme.colorScheme.primary,
        leadingIconContentColor = MaterialTheme.colorScheme.primary,
        trailingIconContentColor = MaterialTheme.colorScheme.primary,
    )
    AssistChip(
        onClick = onClick,
        label = { chipLabel(style = labelStyle, label = label) },
        modifier = modifier,
        // The leading slot is dropped on compact widths.
        leadingIcon = if (compact) null else leading,
        trailingIcon = { Icon(imageVector = Icons.Default.ArrowDropDown, contentDescription = null) },
        shape = pillShape,
        colors = colors,
        border = ComposerChipBorder(),
    )
}

@Composable
private fun ComposerChipBorder(): BorderStroke {
    // Keeps the default enabled border width but swaps in the outline-variant color.
    val baseBorder = AssistChipDefaults.assistChipBorder(enabled = true)
    return BorderStroke(baseBorder.width, MaterialTheme.colorScheme.outlineVariant)
}

@Composable
private fun chipLabel(style: TextStyle, label: String) {
    // Sizes run from the style's own size down to minLabelSize; text that still does not fit at
    // 11sp is cut with an ellipsis.
    Text(
        autoSize = TextAutoSize.StepBased(
            minFontSize = minLabelSize,
            maxFontSize = style.fontSize,
            stepSize = 0.5.sp,
        ),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        text = label,
        style = style,
    )
}
