/*
 * Internal exception whose message prefixes the given detail with "stream payment required: ".
 */
package com.bravitro.engine.client.net

internal class PaymentRequiredException(msg: String) : Exception("stream payment required: $msg")
