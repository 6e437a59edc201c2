/*
 * Hands the list of picked pending files to the command submitter.
 */
package com.bravitro.engine.client.screens

private class FilePickHandler(private val submitter: CommandSubmitter) {
    fun pickFiles(files: List<PendingFile>) = submitter.onFilesPicked(files)
}
