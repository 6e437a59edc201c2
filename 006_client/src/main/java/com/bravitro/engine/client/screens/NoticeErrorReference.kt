/*
 * Holds one controller and forwards each exception it is given to that controller's reportFailure.
 */
package com.bravitro.engine.client.screens

// Bound reference to ImageGenerationController.notice(Exception).
private class NoticeErrorReference(private val receiver: ImageGenerationController) {
    fun noticeError(e: Exception) {
        receiver.reportFailure(e)
    }
}
