package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.bravitro.engine.client.theme.LayoutDimens

/** A button-height square that centers its content, letting it exceed the square. */
fun Modifier.sizedCentered(): Modifier =
    size(LayoutDimens.buttonHeight).wrapContentSize(Alignment.Center, true)
