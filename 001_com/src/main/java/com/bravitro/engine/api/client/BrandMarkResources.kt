/*
 * Builds the relative path of a generated app's brand mark PNG inside its compose drawable
 * resources.
 */
package com.bravitro.engine.api.client

object BrandMarkResources {
    const val brandMarkName: String = "brand_mark"

    fun brandMarkPath(appName: String): String =
        "client-generated/$appName/src/commonMain/composeResources/drawable/$brandMarkName.png"
}
