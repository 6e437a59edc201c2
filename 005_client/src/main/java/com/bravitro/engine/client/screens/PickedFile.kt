package com.bravitro.engine.client.screens

/**
 * Equality ignores byte contents, so two files with the same name, length and failure are equal
 * even if their bytes differ.
 */
data class PickedFile(val name: String, val bytes: ByteArray, val failure: PickFailure? = null) {
    // The byte arrays are compared by length only, not by content.
    override fun equals(other: Any?): Boolean =
        this === other || other is PickedFile && name == other.name && bytes.size == other.bytes.size &&
            failure == other.failure

    override fun hashCode(): Int = 31 * (31 * name.hashCode() + bytes.size) + (failure?.hashCode() ?: 0)
}
