package com.bravitro.engine.client.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Corner radius scale for Sharpshooter. [toShapes] maps these sizes onto
 * Material3's [Shapes] slots.
 */
data class SharpshooterShapes(
    val extraSmall: Dp,       // Default 4.dp
    val small: Dp,            // Default 8.dp
    val medium: Dp,           // Default 12.dp
    val large: Dp,            // Default 16.dp
    val largeIncreased: Dp,   // Default 20.dp
    val extraLarge: Dp,       // Default 28.dp
    val extraLargeIncreased: Dp, // Default 32.dp
    val extraExtraLarge: Dp,  // Default 48.dp
    val card: Dp,             // Card shape, default 12.dp
    val button: Dp,           // Button shape, default 8.dp
) {
    /**
     * The Shapes small and medium slots take button and card, not the small and medium fields.
     * Changing those two fields has no effect here.
     */
    fun toShapes(): Shapes = Shapes(
        extraSmall = RoundedCornerShape(extraSmall),
        small = RoundedCornerShape(button),
        medium = RoundedCornerShape(card),
        large = RoundedCornerShape(large),
        extraLarge = RoundedCornerShape(extraLarge),
        largeIncreased = RoundedCornerShape(largeIncreased),
        extraLargeIncreased = RoundedCornerShape(extraLargeIncreased),
        extraExtraLarge = RoundedCornerShape(extraExtraLarge),
    )

    /**
     * In Default, button equals small (8.dp) and card equals medium (12.dp), so the Shapes slots
     * still follow the listed scale.
     */
    companion object {
        /**
         * Default corner scale. Cards get 12.dp, buttons 8.dp.
         */
        val Default = SharpshooterShapes(
            extraSmall = 4.dp,
            small = 8.dp,
            medium = 12.dp,
            large = 16.dp,
            largeIncreased = 20.dp,
            extraLarge = 28.dp,
            extraLargeIncreased = 32.dp,
            extraExtraLarge = 48.dp,
            card = 12.dp,
            button = 8.dp,
        )
    }
}
