package com.bravitro.engine.client.auth

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString

/** The page the browser shows once a loopback callback (a captcha's answer) came back: the sign-in return text. */
internal object ResponsePages {
    fun html(): String {
        // "&" first, so the entities added after it are not escaped again.
        val message = DefaultStrings.get(UiString.AUTH_BROWSER_RETURN_TO_APP)
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$message</title></head><body><p>$message</p></body></html>"
    }
}
