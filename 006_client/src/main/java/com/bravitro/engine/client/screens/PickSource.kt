package com.bravitro.engine.client.screens

/** Sources offered by the upload picker. */
internal enum class PickSource { PHOTOS, CAMERA, FILES }
