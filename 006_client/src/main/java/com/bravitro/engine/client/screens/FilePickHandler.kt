/*
 * Hands the list of picked pending files to the command submitter.
 */
package com.bravitro.engine.client.screens

private class FilePickHandler(private val submitter: WorkflowController) {
    fun pickFiles(files: List<PickedFile>) = submitter.onFilesPicked(files)
}
