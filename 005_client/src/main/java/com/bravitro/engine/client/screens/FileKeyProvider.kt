package com.bravitro.engine.client.screens

class FileKeyProvider(private val files: List<ProjectFileItem>) : (Int) -> Any {
    /**
     * The key does not depend on the file at index i.
     */
    override fun invoke(i: Int) = files[i].let {"file"}
}
