package com.bravitro.engine.client.billing.purchase

/** An exception carrying a purchase error message. */
class PurchaseException(message: String) : Exception(message)
