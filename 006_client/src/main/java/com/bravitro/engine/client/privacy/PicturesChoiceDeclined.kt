package com.bravitro.engine.client.privacy

/**
 * The owner declined the Pictures choice.
 */
public class PicturesChoiceDeclined : AiPermissionDeclinedException("Pictures choice declined")
