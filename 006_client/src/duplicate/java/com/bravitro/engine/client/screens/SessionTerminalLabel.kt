package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.client.LocalStringResolver

/**
 * Resolve the shared [SessionTerminalClass] wire enum to a localized label the
 * client renders — see [terminalLabelResource].
 */
@Composable
fun SessionTerminalClass.displayLabel(): String =
    LocalStringResolver.current.resolve(terminalLabelResource(this).handle)
