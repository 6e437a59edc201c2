/*
 * Always returns null, ignoring both text and digits.
 */
package com.bravitro.engine.client.platform

fun describeValue(@Suppress("UNUSED_PARAMETER") text: String, @Suppress("UNUSED_PARAMETER") digits: Double): String? = null
