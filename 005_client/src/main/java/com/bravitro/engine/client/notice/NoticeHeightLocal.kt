/*
 * Shares a NoticeHeight through the composition; without a provider, the factory builds the
 * default.
 */
package com.bravitro.engine.client.notice

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val noticeHeight: ProvidableCompositionLocal<NoticeHeight> =
    staticCompositionLocalOf(::NoticeHeight)
