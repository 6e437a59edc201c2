/*
 * Converts a Markdown string to an HTML string using the GitHub Flavored Markdown flavour.
 */
package com.bravitro.engine.client.screens

import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.CancellationToken
import org.intellij.markdown.parser.MarkdownParser

public fun String.toHtml(): String = run {
    val flavour = GFMFlavourDescriptor()
    // The non-cancellable token means parsing always runs over the whole input.
    val root = MarkdownParser(flavour, true, CancellationToken.NonCancellable).buildMarkdownTreeFromString(this)
    HtmlGenerator(this, root, flavour).generateHtml()
}
