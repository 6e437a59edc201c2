package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Places the element at the end edge of the width its parent gives it. */
fun Modifier.endAligned(): Modifier = fillMaxWidth().wrapContentWidth(Alignment.End)
