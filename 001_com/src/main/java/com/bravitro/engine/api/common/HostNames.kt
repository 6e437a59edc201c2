package com.bravitro.engine.api.common

/** Host names as a reader sees them: Unicode instead of the ACE ("xn--") form, without "www.". */
object HostNames {
    fun displayName(host: String): String = IdnDecoder.decodeDomain(host.trim().lowercase().removePrefix("www."))
}
