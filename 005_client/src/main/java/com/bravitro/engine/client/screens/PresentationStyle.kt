/*
 * Names three ways a screen element can be shown: as a sheet, as a dialog or inline.
 */
package com.bravitro.engine.client.screens

enum class PresentationStyle {
    Sheet,
    Dialog,
    Inline,
}
