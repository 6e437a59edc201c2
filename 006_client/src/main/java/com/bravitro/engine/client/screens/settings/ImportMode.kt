/*
 * Defines three constants whose ordinals follow declaration order: KEEP 0, SKIP 1, ADD 2.
 */
package com.bravitro.engine.client.screens.settings

enum class ImportMode { KEEP, SKIP, ADD }
