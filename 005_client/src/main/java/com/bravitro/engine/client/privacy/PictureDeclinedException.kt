package com.bravitro.engine.client.privacy

/**
 * Thrown by [PictureConsentManager.requestChoice] when the user declines the
 * Pictures choice.
 */
internal class PictureDeclinedException : AiPermissionDeclinedException("Pictures choice declined")
