package com.bravitro.engine.client.screens

import androidx.compose.ui.Modifier

// Returns the given modifier unchanged.
fun identityModifier(modifier: Modifier): Modifier {
    // Lets callers pass a modifier-transform where one is required without changing anything.
    return modifier
}
