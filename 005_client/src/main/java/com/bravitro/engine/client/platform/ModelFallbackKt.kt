/*
 * Returns null, so resolveModel yields null whenever no model is set.
 */
package com.bravitro.engine.client.platform

internal fun fallbackModel(): TokenRefresher? = null
