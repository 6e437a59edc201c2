package com.bravitro.engine.client.auth

import io.github.jan.supabase.annotations.SupabaseExperimental
import io.github.jan.supabase.auth.UrlLauncher

/**
 * Supplies no custom UrlLauncher; always returns null.
 */
@OptIn(SupabaseExperimental::class)
fun getUrlLauncher(): UrlLauncher? = null
