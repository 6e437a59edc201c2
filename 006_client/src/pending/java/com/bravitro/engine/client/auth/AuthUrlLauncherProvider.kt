package com.bravitro.engine.client.auth

import io.github.jan.supabase.auth.UrlLauncher

/**
 * Supplies no custom UrlLauncher; always returns null.
 */
fun getUrlLauncher(): UrlLauncher? = null
