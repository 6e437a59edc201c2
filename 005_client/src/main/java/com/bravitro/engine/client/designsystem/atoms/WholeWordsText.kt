package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.isSpecified

private const val HALF_SCALE = 0.5f

/**
 * Renders [text] with [style] and keeps each word intact: the font shrinks, down to
 * half of the style's font size, with a [WholeWords] auto-size policy so that no word
 * is broken across lines. Without a specified font size the text is rendered as is.
 */
@Composable
public fun WholeWordsText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
) {
    val fontSize = style.fontSize
    // Without a specified font size there is nothing to scale, so render plain text.
    if (!fontSize.isSpecified) {
        // The auto-size policy needs a concrete size to shrink from, so it is left out here.
        Text(
            text = text,
            modifier = modifier,
            color = color,
            style = style,
            textAlign = textAlign,
        )
        return
    }

    // A lineHeight in the same unit as fontSize stays fixed while auto-size shrinks
    // the glyphs, so it is converted to an em ratio that scales with the font.
    // Otherwise the style is used unchanged.
    val lineHeight = style.lineHeight
    val adjustedStyle =
        if (lineHeight.isSpecified && lineHeight.type == fontSize.type) {
            // Example: fontSize 20.sp with lineHeight 28.sp gives 1.4.em, so at 10.sp the line
            // height is 14.sp.
            style.copy(lineHeight = (lineHeight.value / fontSize.value).em)
        } else {
            style
        }

    Text(
        text = text,
        modifier = modifier,
        color = color,
        autoSize =
            WholeWords(
                largest = fontSize,
                smallest = TextUnit(fontSize.value * HALF_SCALE, fontSize.type),
            ),
        style = adjustedStyle,
        textAlign = textAlign,
    )
}
