package com.bravitro.engine.client.billing.purchase

/** An absent optional value. */
internal fun missingValue(): String? = null
