package com.bravitro.engine.api.profile

import kotlinx.serialization.Serializable

/** Params of `profile.set`: the whole profile to store. */
@Serializable
data class ProfileSetRequest(val profile: UserProfileDto)
