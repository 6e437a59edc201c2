/*
 * Draws a pill-shaped, outlined tag that calls onClick when tapped and always ends in a
 * right-pointing arrow. The label stays on one line, shrinking in half-sp steps from the theme's
 * labelLarge size down to 11sp before it is ellipsized. A layout-width check decides whether the
 * leading slot is shown. The border helper reuses the stock assist-chip border width but draws it
 * in outlineVariant.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.bravitro.engine.client.theme.isCompactWidth

/**
 * percent = 50 rounds each corner by half the shorter side, so the ends are full semicircles at
 * any chip height.
 */
private val chipShape = RoundedCornerShape(percent = 50)
/**
 * Lower bound for auto-sizing. With a 14sp labelLarge the candidates are 11, 11.5, 12, up to 14sp,
 * seven sizes in all.
 */
private val chipLabelSize = 11.sp

// A tag built on the assist-chip slots: transparent container, primary-coloured label
// and icons, and an outline-variant hairline border.
//
// [leading] is dropped at compact widths.
@Composable
fun KvChip(
    label: String,
    onClick: () -> Unit,
    leading: @Composable (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // When true, leading is passed on as null, so the chip lays out no leading slot at all.
    val compact = isCompactWidth()
    // Its fontSize also serves as the auto-size maximum, so the label never grows past the theme
    // size.
    val labelStyle = MaterialTheme.typography.labelLarge

    // The transparent container lets whatever lies behind the chip show through. The arrow has a
    // null contentDescription, so accessibility services treat it as decorative.
    AssistChip(
        onClick = onClick,
        label = {
            Text(
                text = label,
                // Step the label down towards chipLabelSize before ellipsizing it.
                autoSize = TextAutoSize.StepBased(chipLabelSize, labelStyle.fontSize, 0.5.sp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = labelStyle,
            )
        },
        modifier = modifier.hoverHandCursor(),
        leadingIcon = leading?.takeUnless { compact },
        trailingIcon = {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
        },
        shape = chipShape,
        colors = AssistChipDefaults.assistChipColors(
            containerColor = Color.Transparent,
            labelColor = MaterialTheme.colorScheme.primary,
            leadingIconContentColor = MaterialTheme.colorScheme.primary,
            trailingIconContentColor = MaterialTheme.colorScheme.primary,
        ),
        border = ComposerChipBorder(),
    )
}

// The default assist-chip border width, drawn in outlineVariant.
@Composable
private fun ComposerChipBorder(): BorderStroke =
    BorderStroke(
        AssistChipDefaults.assistChipBorder(enabled = true).width,
        MaterialTheme.colorScheme.outlineVariant,
    )
