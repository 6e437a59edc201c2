/*
 * Keeps composable lambdas for an editable text field: cut, copy and paste labels and three icons,
 * each created once as an object property, so every caller gets the same instance.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AppIcons

internal object EditableTextFieldLambdas {
    /**
     * The label resolves through LocalStringResolver when composed, so it follows whichever
     * resolver the surrounding composition provides.
     */
    val cutText: @Composable () -> Unit = {
        Text(text = LocalStringResolver.current.resolve(UiText.CUT))
    }

    val copyText: @Composable () -> Unit = {
        Text(text = LocalStringResolver.current.resolve(UiText.COPY))
    }

    val pasteText: @Composable () -> Unit = {
        Text(text = LocalStringResolver.current.resolve(UiText.PASTE))
    }

    /**
     * A null contentDescription marks the icon as decorative to accessibility services.
     */
    val defaultIcon: @Composable () -> Unit = {
        Icon(AppIcons.defaultIcon(Icons.Default), contentDescription = null)
    }

    val altIcon: @Composable () -> Unit = {
        Icon(AppIcons.altIcon(Icons.Default), contentDescription = null)
    }

    val otherIcon: @Composable () -> Unit = {
        Icon(AppIcons.otherIcon(Icons.Default), contentDescription = null)
    }
}
