/*
 * Builds the listing of a folder for the mirror, preferring git's index, which is read through a
 * GitRepoAdapter over the same MirrorClient2, and walking the folder directly when git cannot list
 * it. Both paths add the non-secret files under the deliverables and sharpshooter subfolders and
 * deduplicate by path.
 */
package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.git.GitIndexReader2
import com.bravitro.engine.api.git.GitIndexReader2.Entry as GitListEntry
import com.bravitro.engine.api.git.ProjectFileTree as GitInfo
import com.bravitro.engine.api.workspace.SecretFileDetector

class GitMirrorSource(private val repository: MirrorClient2 = MirrorClient2()) {

    suspend fun exists(path: String): Boolean = repository.exists(path)

    suspend fun listFolder(path: String): GitInfo {
        val fromGit = GitIndexReader2.listRepository(path, GitRepoAdapter(repository))

        // Files under the deliverable folders, kept only where they are not secrets.
        val deliverablesFromGit = listOf("deliverables", "sharpshooter")
            .map { repository.joinPaths(path, it) }
            .filter { repository.exists(it) }
            .flatMap { repository.listFiles(it) }
            .map { repository.relativePath(it, path) }
            .filterNot { SecretFileDetector.isSensitive(it) }

        // When git fails, the folder is walked directly and the built-in exclusions replace git's
        // tracked paths.
        if (fromGit.available) {
            val kept = fromGit.entries.filter { !NameFilter.isExcluded(it.path, fromGit.tracked) }
            val deliverables = deliverablesFromGit.map { GitListEntry(it, null, true) }
            // distinctBy keeps the first occurrence, so a git entry wins over a deliverable entry
            // with the same path.
            return GitInfo.fromGit(fromGit.copy(entries = (kept + deliverables).distinctBy { it.path }))
        }

        val rawPaths = repository.listFiles(path).map { repository.relativePath(it, path) }
        val innerPaths = rawPaths.filterNot(NameFilter::isExcluded)
        val all = (innerPaths + deliverablesFromGit).distinct()
        return GitInfo.fromPaths(
            all,
            fromGit.unavailableReason ?: "git could not list this folder",
            fromGit.reason?.isUnreadable?.not() ?: true,
        )
    }
}
