package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.filter.ApiFilter
import com.bravitro.engine.api.git.GitInfo
import com.bravitro.engine.api.git.GitLister
import com.bravitro.engine.api.git.GitLister.GitListEntry

class GitMirrorSource(private val repository: MirrorClient2 = MirrorClient2()) {

    suspend fun exists(path: String): Boolean = repository.exists(path)

    suspend fun listFolder(path: String): GitInfo {
        val fromGit = GitLister.list(path, GitRepoAdapter(repository))

        // Files under the deliverable folders, kept only where the API filter accepts them.
        val deliverablesFromGit = listOf("deliverables", "sharpshooter")
            .map { repository.joinPaths(path, it) }
            .filter { repository.exists(it) }
            .flatMap { repository.listFiles(it) }
            .map { repository.relativePath(it, path) }
            .filter(ApiFilter::accepts)

        // When git fails, the folder is walked directly and the built-in exclusions replace git's
        // excluded names.
        if (fromGit.isSuccessful) {
            val kept = fromGit.entries.filter { !NameFilter.isExcluded(it.path, fromGit.excludedNames) }
            val deliverables = deliverablesFromGit.map { GitListEntry(it, null, true) }
            // Git entries come first, so when a deliverable shares a path with a listed entry, the
            // git entry's fields are the ones kept.
            return GitInfo.create(fromGit.copy(entries = (kept + deliverables).distinctBy { it.path }))
        }

        // Paths are made relative to the folder so they match the relative paths in the
        // deliverables list.
        val rawPaths = repository.listFiles(path).map { repository.relativePath(it, path) }
        val innerPaths = rawPaths.filterNot(NameFilter::isExcluded)
        val all = (innerPaths + deliverablesFromGit).distinct()
        return GitInfo.create(
            rawPaths = all,
            error = fromGit.message ?: "git could not list this folder",
            isTransient = fromGit.failure?.isTransient ?: true,
        )
    }
}
