/*
 * Pairs each control icon with a Compose vector and a string symbol name, so one value carries
 * both forms; entries missing from the stock sets come from AppIcons helpers given an icon set.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Menu
import androidx.compose.ui.graphics.vector.ImageVector
import com.bravitro.engine.client.theme.AppIcons

/** Each icon pairs a vector with a symbol name. */
enum class SymbolIcon(val vector: ImageVector, val symbol: String) {
    Menu(Icons.Filled.Menu, "line.3.horizontal"),
    /**
     * Back and Send use auto-mirrored vectors, which flip in right-to-left layouts.
     */
    Back(Icons.AutoMirrored.Filled.ArrowBack, "chevron.left"),
    Tune(AppIcons.tune(Icons.Filled), "slider.horizontal.3"),
    Stop(AppIcons.stop(Icons.Filled), "stop.fill"),
    Send(Icons.AutoMirrored.Filled.Send, "arrow.up"),
    Mic(AppIcons.mic(Icons.Filled), "mic"),
    Attach(Icons.Filled.Add, "plus"),
    ScrollDown(Icons.Filled.KeyboardArrowDown, "chevron.down"),
    Close(Icons.Filled.Close, "xmark"),
    Accept(Icons.Filled.Check, "checkmark"),
    /**
     * AwayOn takes the filled set and a ".fill" symbol while AwayOff takes the outlined set, so
     * the two states differ by fill.
     */
    AwayOn(AppIcons.awayOn(Icons.Filled), "moon.fill"),
    AwayOff(AppIcons.awayOff(Icons.Outlined), "moon");
}
