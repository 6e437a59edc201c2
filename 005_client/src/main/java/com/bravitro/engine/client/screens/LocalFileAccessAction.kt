/*
 * Exposes the controller's localFileAccess as a function from a path string to the pair of strings
 * it returns, unchanged.
 */
package com.bravitro.engine.client.screens

internal class LocalFileAccessAction(private val controller: WorkflowController) : (String) -> Pair<String, String> {
    fun accessLocalFile(path: String): Pair<String, String> {
        return controller.localFileAccess(path)
    }

    override fun invoke(path: String): Pair<String, String> {
        return accessLocalFile(path)
    }
}
