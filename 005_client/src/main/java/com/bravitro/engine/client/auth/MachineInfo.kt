package com.bravitro.engine.client.auth

import com.bravitro.engine.api.client.ClientPlatform

/** The machine this client runs on, named as the api's platform wire names it. */
internal object MachineInfo {
    val platform: String = ClientPlatform.DESKTOP.wire
}
