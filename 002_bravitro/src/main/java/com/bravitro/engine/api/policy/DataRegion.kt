package com.bravitro.engine.api.policy

/** Where the providers keep and process user data. */
enum class DataRegion { USA }
