package com.bravitro.engine.client.billing.purchase

/** A purchase failure with its store error code. */
internal class PurchaseException(
    val errorCode: PurchaseErrorCode,
    val isRetryable: Boolean,
    message: String,
) : Exception(message)
