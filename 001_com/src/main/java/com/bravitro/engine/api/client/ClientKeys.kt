/*
 * Names of three client configuration keys, kept as string constants.
 */
package com.bravitro.engine.api.client

object ClientKeys {
    const val authSchemeKey: String = "NonProductionAuthScheme"
    const val writerTokenKey: String = "WriterBugseeToken"
    const val appGroupKey: String = "NativeEntriesAppGroup"
}
