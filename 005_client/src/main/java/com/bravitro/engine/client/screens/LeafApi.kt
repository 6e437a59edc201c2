package com.bravitro.engine.client.screens

/** Marks a type the screens only read and call: a leaf of the client's API, not meant to be extended. */
@Target(AnnotationTarget.CLASS)
annotation class LeafApi
