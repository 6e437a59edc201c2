package com.bravitro.engine.client.auth

/** Key name of the keystore passphrase. */
private const val PASSPHRASE_ALIAS = "device_keystore_passphrase"
