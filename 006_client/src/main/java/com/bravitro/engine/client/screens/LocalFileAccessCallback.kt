/*
 * Passes a path to the controller and returns its pair of strings unchanged.
 */
package com.bravitro.engine.client.screens

private class LocalFileAccessCallback(private val host: WorkflowController) :
    (String) -> Pair<String, String> {
  override fun invoke(path: String): Pair<String, String> = host.localFileAccess(path)
}
