/*
 * Resolves the per-user directories and files of a desktop client from an app identity that
 * installIdentity must set before any identity-based member is read. Each location is a lazy
 * property or getter; most move a legacy location into the flavor's hidden home directory through
 * migrateIfNeeded and then restrict it with ensurePrivateDir. On macOS, installIdentity decides
 * the projects root once and records it in a marker file, and resolveProjectsRoot honours that
 * choice. Otherwise projects move from ~/Documents/Sharpshooter to ~/Documents/<displayName>, and
 * a breadcrumb file lets remapLegacyPath rewrite stored paths. Diagnostics go to standard error.
 */
package com.bravitro.engine.client.storage

import java.io.File
import java.io.IOException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermissions
import java.util.concurrent.ConcurrentHashMap

object DesktopPaths {
    /**
     * Compared by value in installIdentity, so installing the same pair twice is accepted.
     */
    private data class Identity(val flavorId: String, val displayName: String)

    private val userHome: String = System.getProperty("user.home")
    /**
     * Exact string match on the os.name property.
     */
    private val isMacOs: Boolean = System.getProperty("os.name") == "Mac OS X"
    private val appFolderName = "Sharpshooter"
    private val clientDirName = ".sharpshooter-client"
    private val coderDirName = ".sharpshooter-coder"
    private val legacyDirName = ".sharpshooter"
    private val documentsLocation = "documents"
    private val applicationSupportLocation = "application-support"
    /**
     * Fixed pre-migration projects folder, independent of the identity; it is the migration source
     * and the prefix that remapLegacyPath rewrites.
     */
    private val documentsProjectsDir: File = File(File(userHome, "Documents"), appFolderName)

    /**
     * Written only inside synchronized(this) in installIdentity; read without the lock by
     * identity().
     */
    @Volatile
    private var identity: Identity? = null

    /** Root directory for project files. */
    val projectsRoot: File by lazy {
        // The first access fixes the root for the process. Reading it before installIdentity
        // throws, because documentsRoot needs the display name.
        resolveProjectsRoot()
    }

    // Projects root chosen on macOS when the identity is installed
    @Volatile
    private var chosenRoot: Path? = null

    /** Secrets directory. Hidden. */
    val secretsDir: Path by lazy { createSecretsDir() }

    /**
     * Lazily moved from ~/.sharpshooter-client/protected-snapshots into the flavor's hidden
     * directory, then restricted to the owner.
     */
    val protectedSnapshotsDir: Path by lazy { createProtectedSnapshotsDir() }

    /** Device key file. Hidden. */
    val deviceKeyFile: File by lazy { createDeviceKeyFile() }

    /**
     * Caches the first resolved nav-state file per flavor id, so the migration runs at most once
     * per id unless two callers race.
     */
    private val navStateFiles = ConcurrentHashMap<String, File>()

    /** Platform log directory. */
    val logsDir: Path by lazy { createLogsDir() }

    /** The app's human-visible name. */
    val displayName: String
        get() = identity().displayName

    /** The reverse-DNS application id of the installed flavor. */
    val appId: String
        get() = "com.bravitro.${identity().flavorId}"

    /** Service name for the secret store. */
    val secretsServiceName: String
        get() = "$appId.secrets"

    /**
     * Recomputed on each read from the installed display name.
     */
    private val documentsRoot: Path
        get() = Path.of(userHome, "Documents", displayName)

    /**
     * Flavor ids are lowercase letters, digits and hyphens, not starting with a hyphen: "beta-2"
     * passes, while "-beta" and "Beta" fail. The display name becomes a directory name, so it may
     * not contain path separators.
     */
    fun installIdentity(flavorId: String, displayName: String) {
        require(Regex("[a-z0-9][a-z0-9-]*").matches(flavorId)) {
            "Invalid flavor id for desktop paths"
        }
        require(displayName.isNotBlank() && '/' !in displayName && '\\' !in displayName) {
            "Invalid display name for desktop paths"
        }
        val requested = Identity(flavorId, displayName)
        // Yields true only for the first install. Repeating it with equal values is a no-op;
        // different values throw IllegalStateException.
        val inserted = synchronized(this) {
            val current = identity
            check(current == null || current == requested) {
                "Desktop app identity is already ${current?.flavorId}; one process serves one flavor"
            }
            identity = requested
            current == null
        }
        // Runs after the identity is set because chooseProjectsRoot reads it. Only the first
        // install on macOS picks the root.
        if (inserted && isMacOs) chosenRoot = chooseProjectsRoot()
    }

    /**
     * Every flavor- or name-based path goes through here and throws IllegalStateException if no
     * identity is installed yet.
     */
    private fun identity(): Identity =
        checkNotNull(identity) {
            "Desktop app identity read before Engine.start installed it"
        }

    /** Resolve a stored absolute projects-root path after the managed root changed. */
    fun remapLegacyPath(path: String): String {
        // Reading projectsRoot may itself perform the Documents migration and write the breadcrumb
        // read below.
        val current = projectsRoot
        // A root still at the old folder means nothing was moved.
        if (current == documentsProjectsDir) return path
        val markerFile = documentsMovedMarker()
        // Without the breadcrumb there is no recorded move, so the path is kept.
        if (!Files.isRegularFile(markerFile, LinkOption.NOFOLLOW_LINKS)) return path
        val previous = Files.readString(markerFile).trim()
        // The recorded canonical path and both absolute and canonical forms of the old folder are
        // tried, so paths stored through a symlinked home still match.
        val candidates = listOf(
            previous,
            documentsProjectsDir.absolutePath,
            documentsProjectsDir.canonicalPath,
        ).distinct()
        // Requires an exact match or the old path plus a separator, so ".../Sharpshooter2/x" does
        // not match ".../Sharpshooter".
        val matched = candidates.firstOrNull { old ->
            path == old || path.startsWith(old + File.separator)
        } ?: return path
        // For example, /Users/a/Documents/Sharpshooter/game/p.json with the root at
        // /Users/a/Documents/Foo becomes <canonical Foo>/game/p.json.
        return current.canonicalPath + path.removePrefix(matched)
    }

    /** Window state file in the flavor's hidden directory. */
    val windowStateFile: File get() =
        ensureHiddenDir(identity().flavorId).resolve("window-state").toFile()

    /** Navigation state file, cached per flavor id. */
    fun getNavStateFile(flavorId: String): File {
        // Fast path
        val existing = navStateFiles[flavorId]
        if (existing != null) return existing

        // Legacy ~/.sharpshooter/<flavorId>/nav-state.json moves to ~/.<flavorId>/nav-state.json,
        // and the emptied legacy folders are pruned.
        val legacyFile = Path.of(userHome, legacyDirName, flavorId, "nav-state.json")
        val navFile = ensureHiddenDir(flavorId).resolve("nav-state.json")
        val migrated = migrateIfNeeded(
            source = legacyFile,
            destination = navFile,
            pruneSourceParents = true,
            beforeMove = {},
            afterFailure = {},
        ).toFile()

        // putIfAbsent gives racing callers the same File; the losing result is discarded, though
        // its migration attempt has already run.
        return navStateFiles.putIfAbsent(flavorId, migrated) ?: migrated
    }

    private fun ensureHiddenDir(serviceId: String): Path {
        // The id gets a leading dot, so "beta" maps to ~/.beta.
        val dir = Path.of(userHome, ".$serviceId")
        ensurePrivateDir(dir)
        return dir
    }

    /**
     * Paths are recorded before the attempt, so a failed creation is not retried in this process.
     */
    private val ensuredDirs = ConcurrentHashMap.newKeySet<Path>()

    private fun ensurePrivateDir(path: Path) {
        // Once per path per process
        if (!ensuredDirs.add(path)) return
        // On a file system without POSIX attributes the directory is created but not
        // restricted here.
        val posix = "posix" in FileSystems.getDefault().supportedFileAttributeViews()
        // Also resets existing directories to owner-only rwx on each first call per process.
        try {
            Files.createDirectories(path)
            if (posix) Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rwx------"))
        } catch (e: IOException) {
            System.err.println(
                "[desktop-identity] degraded: $path keeps its permissions (${e.javaClass.simpleName})",
            )
        }
    }

    /**
     * A recorded choice wins. A missing, unreadable or unknown marker value leads to a fresh
     * decision.
     */
    private fun chooseProjectsRoot(): Path {
        val marker = projectsRootMarker()
        val choice = runCatching { Files.readString(marker).trim() }.getOrNull()
        if (choice == documentsLocation) return documentsRoot
        if (choice == applicationSupportLocation) return applicationSupportRoot
        // Any earlier state keeps the projects in Documents
        val stateDir = ensureHiddenDir(identity().flavorId)
        val deviceKey = stateDir.resolve("device-key")
        val navState = stateDir.resolve("nav-state.json")
        val markerBreadcrumb = stateDir.resolve("documents-moved-from")
        val stateDirs = stateDir.resolve("secrets")
        val snapshots = stateDir.resolve("protected-snapshots")
        val unprefixedDir = Path.of(userHome, clientDirName)
        val coder = Path.of(userHome, coderDirName, "device-key")
        val prefixedHidden = Path.of(userHome, legacyDirName, identity().flavorId, "nav-state.json")
        // Any non-empty item from an earlier install keeps projects in Documents; with none, a
        // fresh install uses Application Support.
        val existing = listOf(
            deviceKey, navState, markerBreadcrumb, stateDirs, snapshots,
            unprefixedDir, coder, prefixedHidden,
        )
            .filter { isNonEmptyDirOrFile(it) }
        val documents = existing.isNotEmpty()
        val kept = if (documents) documentsLocation else applicationSupportLocation
        val root = if (documents) documentsRoot else applicationSupportRoot
        try {
            // If this write fails, the decision is repeated next launch and may come out
            // differently once state exists.
            Files.writeString(marker, kept)
            System.err.println(
                "[desktop-identity] projects root: " +
                    if (documents) "Documents, kept from an earlier install" else "Application Support",
            )
        } catch (e: IOException) {
            System.err.println(
                "[desktop-identity] degraded: projects root not recorded (${e.javaClass.simpleName}); decided again next launch",
            )
        }
        return root
    }

    /**
     * Resolves to ~/Library/Application Support/<displayName>/Projects.
     */
    private val applicationSupportRoot: Path
        get() = Path.of(
            userHome,
            "Library",
            "Application Support",
            displayName,
            "Projects",
        )

    private fun projectsRootMarker(): Path =
        ensureHiddenDir(identity().flavorId).resolve("projects-root")

    private fun documentsMovedMarker(): Path =
        ensureHiddenDir(identity().flavorId).resolve("documents-moved-from")

    /**
     * Passed as beforeMove, so the breadcrumb exists before the move and a crash right after the
     * move still leaves it; afterFailure removes it.
     */
    private fun writeMarkerFile(marker: Path) {
        Files.createDirectories(marker.parent)
        Files.writeString(marker, documentsProjectsDir.canonicalPath)
    }

    private fun deleteMarkerFile(marker: Path) {
        Files.deleteIfExists(marker)
    }

    /** An empty directory counts as absent; a directory that cannot be listed too. */
    private fun isNonEmptyDirOrFile(path: Path): Boolean {
        // Symlinks are not followed. A directory that cannot be listed counts as absent.
        if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) return runCatching { Files.list(path).use { it.findAny().isPresent } }.getOrDefault(false)
        return Files.exists(path, LinkOption.NOFOLLOW_LINKS)
    }

    private fun isDsStore(path: Path): Boolean {
        return path.fileName.toString() == ".DS_Store"
    }

    /**
     * Moves [source] to [destination] unless the destination already holds content.
     * Returns the path that is in use afterwards.
     */
    private fun migrateIfNeeded(
        source: Path,
        destination: Path,
        pruneSourceParents: Boolean,
        beforeMove: () -> Unit,
        afterFailure: () -> Unit,
    ): Path {
        // With no source, the destination is returned even if it does not exist yet.
        if (!Files.exists(source, LinkOption.NOFOLLOW_LINKS)) return destination
        if (Files.exists(destination, LinkOption.NOFOLLOW_LINKS)) {
            // Only an empty destination (apart from .DS_Store) may be replaced
            if (!isEmptyIgnoringDsStore(destination)) {
                System.err.println("[desktop-identity] kept $source: $destination already exists and is not empty")
                return source
            }
            // Failures while clearing the empty destination are ignored here; the move below then
            // reports them.
            runCatching {
                Files.deleteIfExists(destination.resolve(".DS_Store"))
                Files.delete(destination)
            }
        }
        return try {
            Files.createDirectories(destination.parent)
            beforeMove()
            // ATOMIC_MOVE throws an IOException when the move cannot be atomic, for example across
            // file systems, so the source stays in use.
            Files.move(source, destination, StandardCopyOption.ATOMIC_MOVE)
            System.err.println("[desktop-identity] moved $source to $destination")
            if (pruneSourceParents) pruneEmptyParents(source.parent)
            destination
        } catch (e: IOException) {
            // Already moved, e.g. by another process
            if (Files.exists(destination, LinkOption.NOFOLLOW_LINKS) &&
                !Files.exists(source, LinkOption.NOFOLLOW_LINKS)
            ) {
                return destination
            }
            // Errors from the cleanup callback are swallowed so the source is still returned.
            runCatching { afterFailure() }
            System.err.println("[desktop-identity] kept $source: could not move it to $destination (${e.javaClass.simpleName})")
            source
        }
    }

    private fun isEmptyIgnoringDsStore(path: Path): Boolean {
        if (!Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) return false
        // An empty directory returns true, since allMatch holds on an empty stream.
        return Files.list(path).use { children -> children.allMatch(::isDsStore) }
    }

    /** Removes empty ancestors of a moved source, stopping at the home directory. */
    private fun pruneEmptyParents(start: Path?) {
        val home = Path.of(userHome)
        var current = start
        // Stops at home, at a path outside home, or at the first directory that cannot be deleted,
        // such as a non-empty one. Moving ~/.sharpshooter-client/secrets removes
        // ~/.sharpshooter-client only once it is empty.
        while (current != null && current != home && current.startsWith(home)) {
            val dir = current
            if (!runCatching { Files.deleteIfExists(dir) }.getOrDefault(false)) return
            current = current.parent
        }
    }

    private fun resolveProjectsRoot(): File {
        // A macOS choice other than Documents is used as is, with no migration.
        chosenRoot?.takeIf { it != documentsRoot }?.let { root ->
            ensurePrivateDir(root)
            return root.toFile()
        }
        val documentsProjects = documentsRoot
        val marker = documentsMovedMarker()
        // pruneSourceParents is false, so ~/Documents is never removed.
        val projects = migrateIfNeeded(
            source = documentsProjectsDir.toPath(),
            destination = documentsProjects,
            pruneSourceParents = false,
            beforeMove = { writeMarkerFile(marker) },
            afterFailure = { deleteMarkerFile(marker) },
        )
        ensurePrivateDir(projects)
        return projects.toFile()
    }

    private fun createSecretsDir(): Path {
        val legacy = Path.of(userHome, clientDirName, "secrets")
        val secrets = ensureHiddenDir(identity().flavorId).resolve("secrets")
        val selected = migrateIfNeeded(
            source = legacy,
            destination = secrets,
            pruneSourceParents = true,
            beforeMove = {},
            afterFailure = {},
        )
        ensurePrivateDir(selected)
        return selected
    }

    private fun createProtectedSnapshotsDir(): Path {
        val legacy = Path.of(userHome, clientDirName, "protected-snapshots")
        val snapshots = ensureHiddenDir(identity().flavorId).resolve("protected-snapshots")
        val dir = migrateIfNeeded(
            source = legacy,
            destination = snapshots,
            pruneSourceParents = true,
            beforeMove = {},
            afterFailure = {},
        )
        ensurePrivateDir(dir)
        return dir
    }

    /**
     * The key is a file, so only its hidden parent directory is restricted, by ensureHiddenDir.
     */
    private fun createDeviceKeyFile(): File {
        val legacy = Path.of(userHome, coderDirName, "device-key")
        val deviceKey = ensureHiddenDir(identity().flavorId).resolve("device-key")
        return migrateIfNeeded(
            source = legacy,
            destination = deviceKey,
            pruneSourceParents = true,
            beforeMove = {},
            afterFailure = {},
        ).toFile()
    }

    private fun createLogsDir(): Path {
        // macOS uses ~/Library/Logs/<displayName>; other systems use ~/.<flavorId>/logs.
        val logs = if (isMacOs) {
            Path.of(userHome, "Library", "Logs", displayName)
        } else {
            ensureHiddenDir(identity().flavorId).resolve("logs")
        }
        ensurePrivateDir(logs)
        return logs
    }
}
