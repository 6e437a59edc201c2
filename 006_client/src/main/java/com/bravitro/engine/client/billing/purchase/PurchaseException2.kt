/*
 * Internal exception that carries only a message and never a cause.
 */
package com.bravitro.engine.client.billing.purchase

internal class PurchaseException2(message: String) : Exception(message)
