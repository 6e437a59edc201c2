package com.bravitro.engine.client.screens

class FileKeyProvider(private val files: List<ProjectFileItem>) : (Int) -> Any {
    /**
     * The key is built from the index i of the file.
     */
    override fun invoke(i: Int) = files[i].let {"file$i"}
}
