package com.bravitro.engine.api.git

/** Loads a repository's ignore sources into [IgnoreRules], the way Git reads them. */
public object GitIgnore {
    /**
     * Reads [excludesFile] (the user's global list; a missing file adds nothing), `.git/info/exclude`
     * and the root `.gitignore` as the root's rules, and every nested `.gitignore` as rules of its
     * own directory.
     */
    public suspend fun load(repoRoot: String, fs: GitFileSystem, excludesFile: String?): IgnoreRules {
        val rootSources = listOfNotNull(excludesFile, fs.joinPath(repoRoot, ".git/info/exclude"), fs.joinPath(repoRoot, ".gitignore"))
            .mapNotNull { fs.readBytes(it)?.decodeToString() }
        val sources = linkedMapOf("" to rootSources.joinToString("\n"))
        for (file in fs.listFiles(repoRoot)) {
            val relative = fs.relativePath(file, repoRoot)
            if (relative.endsWith("/.gitignore")) {
                fs.readBytes(file)?.let { sources[relative.removeSuffix("/.gitignore")] = it.decodeToString() }
            }
        }
        return IgnoreRules.fromSources(sources)
    }
}
