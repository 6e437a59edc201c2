package com.bravitro.engine.client.platform

import co.touchlab.kermit.Logger
import java.awt.Desktop
import java.net.URI

/** Opens [url] in the default browser, or a mailto link in the default mail handler; returns whether it was handed off. */
fun openExternal(url: String): Boolean =
    try {
        val desktop = Desktop.getDesktop().takeIf { Desktop.isDesktopSupported() }
        val uri = URI(url)
        when {
            // getDesktop throws on headless systems; the catch below turns that into false.
            desktop == null -> false
            // Mailto links go to the mail handler only when supported; otherwise they fall through
            // to the browser.
            uri.scheme == "mailto" && desktop.isSupported(Desktop.Action.MAIL) -> {
                desktop.mail(uri)
                true
            }

            desktop.isSupported(Desktop.Action.BROWSE) -> {
                desktop.browse(uri)
                true
            }

            else -> false
        }
    } catch (exception: Exception) {
        Logger.withTag("OpenExternal").w(exception) { "Could not open $url" }
        false
    }
