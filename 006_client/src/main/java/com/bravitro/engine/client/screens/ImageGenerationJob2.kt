/*
 * Runs one image generation job by handing the request and brief to the controller's runJob.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.api.image.ImageGenerationRequest

private suspend fun runImageGenerationJob2(g: ImageGenerationController, request: ImageGenerationRequest, brief: ImageBrief) {
    g.runJob(request, brief)
}
