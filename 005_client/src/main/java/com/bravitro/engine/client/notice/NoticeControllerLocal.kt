/*
 * Shares a NoticeController through the composition; replacing the provided value recomposes all
 * content under the provider.
 */
package com.bravitro.engine.client.notice

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val noticeController: ProvidableCompositionLocal<NoticeController> =
    staticCompositionLocalOf(::NoticeController)
