/*
 * Holds composable lambdas that each show one localized text. Every lambda reads the string
 * resolver from a composition local, casts it to StringResolver, resolves a fixed UiString key and
 * renders the result with Text. Because they are vals in an object, each lambda is created once
 * and the same instance is passed on every use.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

object UserKeyScreenLambdas {
    /**
     * The RowScope receiver lets this go wherever row content is expected, such as a button's
     * content slot, though the body never uses the receiver. If the local holds anything other
     * than a StringResolver, the cast throws ClassCastException.
     */
    val copyLabel: @Composable RowScope.() -> Unit = {
        val stringResolver =
            (LocalStringResolver.current as StringResolver)
                Text(
                    text = stringResolver.resolve(UiString.COPY),
                )
            }
    val reRegisterLabel: @Composable RowScope.() -> Unit = {
        val stringResolver = (LocalStringResolver.current as StringResolver)
                Text(
                    
                    text = stringResolver.resolve(UiString.RE_REGISTER),
                )
            }
    /**
     * This renders the same RE_REGISTER text as reRegisterLabel but is a separate instance.
     */
    val reRegisterRowLabel: @Composable RowScope.() -> Unit = {
        val stringResolver = (LocalStringResolver.current as StringResolver)
                Text(
                    
                    text = stringResolver.resolve(UiString.RE_REGISTER),
                )
            }
    val cancelLabel: @Composable RowScope.() -> Unit = {
        val stringResolver = (LocalStringResolver.current as StringResolver)
                Text(
                    
                    text = stringResolver.resolve(UiString.CANCEL),
                )
            }
    /**
     * Having no receiver, this fits slots that take a plain composable rather than row content.
     */
    val reRegisterTitle: @Composable () -> Unit = {
        val stringResolver = (LocalStringResolver.current as StringResolver)
                Text(text = stringResolver.resolve(UiString.RE_REGISTER_TITLE))
            }
    val reRegisterBody: @Composable () -> Unit = {
        val stringResolver = (LocalStringResolver.current as StringResolver)
                Text(text = stringResolver.resolve(UiString.RE_REGISTER_BODY))
            }
}
