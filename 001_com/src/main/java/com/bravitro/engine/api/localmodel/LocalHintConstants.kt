@file:JvmName("LocalHintConstants")

package com.bravitro.engine.api.localmodel

/** RPC name used to request a local hint. */
public const val RPC_NAME: String = "rpc.local_hint"
