/*
 * Pairs a text string with a test tag as one immutable value that compares by content.
 */
package com.bravitro.engine.client.screens

data class CardMeta(val text: String, val testTag: String)
