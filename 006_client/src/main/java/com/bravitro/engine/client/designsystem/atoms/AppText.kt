/*
 * Wraps Material3 Text with a smaller set of parameters, and the style defaults to the ambient
 * LocalTextStyle.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

/** Body text in the given [style]: headings and taglines of the onboarding pages. */
@Composable
fun AppText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
) {
    // An unspecified colour and a null alignment let Text fall back to the colour and alignment of
    // the style.
    Text(text = text, modifier = modifier, style = style, color = color, textAlign = textAlign)
}
