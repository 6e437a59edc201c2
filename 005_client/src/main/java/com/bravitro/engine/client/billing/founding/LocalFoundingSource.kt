package com.bravitro.engine.client.billing.founding

import androidx.compose.runtime.staticCompositionLocalOf

/** The founding line's source for the screens; null when the flavor's offering has none. */
val LocalFoundingSource = staticCompositionLocalOf<FoundingSource?> { null }
