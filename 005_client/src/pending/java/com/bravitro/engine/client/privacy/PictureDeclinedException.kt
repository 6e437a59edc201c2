package com.bravitro.engine.client.privacy

/**
 * Thrown by [PictureConsentManager.requestChoice] when the user declines the
 * Pictures choice.
 */
internal class PictureDeclinedException : DeclinedException("Pictures choice declined")
