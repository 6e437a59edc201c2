/*
 * Forwards string writes to AppStorage; Java callers reach it as StorageFacade.put.
 */
@file:JvmName("StorageFacade")

package com.bravitro.engine.client.storage

fun put(key: String, value: String) {
    AppStorage.put(key, value)
}
