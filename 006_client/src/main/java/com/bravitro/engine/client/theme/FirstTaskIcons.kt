package com.bravitro.engine.client.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Person
import androidx.compose.ui.graphics.vector.ImageVector

// Glyphs of the first-task tiles that have no material name of their own.
val Icons.Outlined.Customer: ImageVector get() = Person
val Icons.Outlined.Picture: ImageVector get() = Image
