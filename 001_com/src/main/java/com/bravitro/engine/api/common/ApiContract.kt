package com.bravitro.engine.api.common

/** Forms of the values the API carries. */
object ApiContract {
    /** True when [reference] carries its data inline (a `data:` URI) rather than naming a file. */
    fun isInlineData(reference: String): Boolean = reference.startsWith("data:", ignoreCase = true)
}
