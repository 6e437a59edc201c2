/*
 * Enumerates three setting kinds: away mode, text size and output language.
 */
package com.bravitro.engine.client.screens

enum class SettingKind { AWAY_MODE, TEXT_SIZE, OUTPUT_LANGUAGE }
