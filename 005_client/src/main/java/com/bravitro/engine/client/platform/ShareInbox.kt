package com.bravitro.engine.client.platform

import com.bravitro.engine.api.client.FilePaths
import com.bravitro.engine.client.nav.AppEntries
import com.bravitro.engine.client.nav.NavIntent
import com.bravitro.engine.client.storage.DesktopPaths
import io.github.vinceglb.filekit.PlatformFile
import java.io.File

/**
 * What the system's share hands this app waits in the flavor's Inbox folder ([AppEntries.sharedText]
 * names the flavor), one folder per item with its text (text.txt) and files (files/). [refresh]
 * queues each item as a compose request; the item is removed once its request is consumed.
 */
object ShareInbox {
    fun inbox(): File? = AppEntries.sharedText?.let { DesktopPaths.getNavStateFile(it).parentFile.resolve(FilePaths.inboxDir) }

    fun refresh() {
        val items = inbox()?.listFiles()?.filter { it.isDirectory }?.sortedBy { it.lastModified() } ?: return
        for (item in items) {
            val text = item.resolve(FilePaths.textFileName).takeIf { it.isFile }?.readText()
            val files = item.resolve(FilePaths.filesDir).listFiles()?.filter { it.isFile }?.map { PlatformFile(it) }.orEmpty()
            AppEntries.addEntry(NavIntent.ComposeRequest(text = AppEntries.clampText(text), files = files, release = { item.deleteRecursively() }))
        }
    }
}
