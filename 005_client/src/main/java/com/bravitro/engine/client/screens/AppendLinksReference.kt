/*
 * Wraps appendWithSeparatedLinks as a function object that takes text and a target builder.
 */
package com.bravitro.engine.client.screens

internal object AppendLinksReference : (String, StringBuilder) -> Unit {
    override fun invoke(text: String, builder: StringBuilder) = appendWithSeparatedLinks(text, builder)
}
