/*
 * Supplies ready-made composable lambdas for the cut, copy and paste entries of an editable text
 * field. Each entry has a text label and an icon.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppIcons

internal object EditableTextFieldComposables {
    /**
     * The resolver is read inside the lambda, so the label follows whichever StringResolver the
     * composition currently provides.
     */
    val cutText: @Composable () -> Unit = {
        val r: StringResolver = LocalStringResolver.current
        Text(r.resolve(UiString.CUT))
    }

    /**
     * Icons come from AppIcons with the default icon set, and their null content description gives
     * them no accessibility label of their own.
     */
    val cutIcon: @Composable () -> Unit = {
        Icon(AppIcons.cutIcon(Icons.Default), contentDescription = null)
    }

    val copyText: @Composable () -> Unit = {
        val r: StringResolver = LocalStringResolver.current
        Text(r.resolve(UiString.COPY))
    }

    val copyIcon: @Composable () -> Unit = {
        Icon(AppIcons.copyIcon(Icons.Default), contentDescription = null)
    }

    val pasteText: @Composable () -> Unit = {
        val r: StringResolver = LocalStringResolver.current
        Text(r.resolve(UiString.PASTE))
    }

    val pasteIcon: @Composable () -> Unit = {
        Icon(AppIcons.pasteIcon(Icons.Default), contentDescription = null)
    }
}
