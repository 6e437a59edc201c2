/*
 * Names a capture and maps a base SessionDetails to the displayed state.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.screens.SessionDetails

internal class RenderStep(val name: String, val state: (SessionDetails) -> SessionDetails)
