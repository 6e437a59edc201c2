/*
 * Opens a desktop Compose window that previews, for each registered client flavor, every slot and
 * four fixed engine states. main may first run a registrar named on the command line, then reads
 * the flavor registry, falling back to one demo flavor when it is empty. GalleryWindow builds the
 * destination list and holds the selection, passing it to GallerySidebar for picking and
 * GalleryPanel for rendering. The panel builds a fresh resumed lifecycle and component context for
 * each selected entry, but reuses the slot table while the flavor id stays the same.
 */
package com.bravitro.engine.client.gallery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DaemonBinding
import com.bravitro.engine.api.client.FlavorRegistry
import com.bravitro.engine.api.client.TypographySpec
import com.bravitro.engine.client.EngineRoot
import com.bravitro.engine.client.EngineState
import com.bravitro.engine.client.ErrorCategory
import com.bravitro.engine.client.LocalFeatureFlags
import com.bravitro.engine.client.LocalStringFallbacks
import com.bravitro.engine.client.LocalStringOverrides
import com.bravitro.engine.client.LocalTypographySpec
import com.bravitro.engine.client.SlotIds
import com.bravitro.engine.client.registry.SlotRegistry
import com.bravitro.engine.client.render.assist.ScreenResolver

/**
 * Entry point for the Component Gallery.
 *
 * Optional `--register <FQN>` argument names a class under `com.bravitro.engine.` whose
 * static `register()` method is invoked reflectively before the window opens. When no flavors
 * are registered, a single demo flavor is shown.
 */
public fun main(args: Array<String>) {
    // indexOf gives -1 when the flag is absent, and only its first occurrence is used.
    val i = args.indexOf("--register")
    // A trailing flag with no class name, such as args ["--register"] (i = 0, size 1), is skipped
    // without any message.
    if (i >= 0 && i + 1 < args.size) {
        val fqn = args[i + 1]
        // A failed require throws before any window opens. The prefix keeps its trailing dot, so a
        // name like "com.bravitro.engineX.Foo" is rejected.
        require(fqn.startsWith("com.bravitro.engine.")) {
            "[gallery] refusing to load registrar outside com.bravitro.engine.*: $fqn"
        }
        // invoke(null) only works for a static method. A missing class, a missing register() or an
        // exception thrown inside it is printed to stderr, and startup continues.
        runCatching { Class.forName(fqn).getDeclaredMethod("register").invoke(null) }
            .onFailure { System.err.println("[gallery] registrar failed: ${it.message}") }
    }
    // Read only after the registrar has run, so any flavors it adds are listed. The demo flavor is
    // used only when the registry is empty.
    val flavors = FlavorRegistry.flavors.ifEmpty {
        listOf(
            ClientFlavorSpec(
                id = "demo",
                displayName = "Demo",
                daemonBinding = DaemonBinding(baseUrl = "https://fixture.invalid"),
            ),
        )
    }
    // With exitProcessOnExit = false, closing the application returns from main instead of ending
    // the process.
    application(exitProcessOnExit = false) {
        Window(
            onCloseRequest = remember(this) { ExitApplicationAction(this) },
            title = "Component Gallery",
        ) {
            GalleryWindow(flavors)
        }
    }
}

@Composable
internal fun GalleryWindow(flavors: List<ClientFlavorSpec>) {
    // Entries are grouped flavor by flavor: first the slots sorted by value, then the four states.
    // For example, 2 flavors with 3 slots each give 2 × (3 + 4) = 14 entries.
    val entries = remember(flavors) {
        buildList {
            flavors.forEach { spec ->
                SlotIds.allSlots.sortedBy { it.value }.forEach { add(Destination.SlotEntry(it, spec)) }
                listOf(
                    EngineState.Loading,
                    EngineState.Offline(null),
                    EngineState.UpgradeRequired("1.0.0"),
                    EngineState.Error(ErrorCategory.Auth, "Fixture: auth failure"),
                ).forEach { add(Destination.ScreenEntry(it, spec)) }
            }
        }
    }
    // Each flavor adds four state entries, so first() succeeds for any non-empty flavor list. The
    // remember has no key, so the selection survives a rebuild of entries.
    var selected by remember { mutableStateOf(entries.first()) }

    MaterialTheme {
        Row(Modifier.fillMaxSize()) {
            GallerySidebar(
                entries = entries,
                selected = selected,
                onSelect = { selected = it },
                modifier = Modifier.width(260.dp).fillMaxHeight(),
            )
            Box(
                Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(MaterialTheme.colorScheme.outlineVariant),
            )
            GalleryPanel(
                entry = selected,
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )
        }
    }
}

@Composable
private fun GallerySidebar(
    entries: List<Destination>,
    selected: Destination,
    onSelect: (Destination) -> Unit,
    modifier: Modifier = Modifier,
) {
    // groupBy keeps first-appearance order, so the headers follow the order of the entries.
    val grouped = remember(entries) { entries.groupBy { it.subtitle } }
    LazyColumn(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant),
    ) {
        // Header keys carry a "header:" prefix so they can't collide with the "subtitle:key" item
        // keys, since lazy list keys must be unique.
        grouped.forEach { (label, items) ->
            item(key = "header:$label") {
                Text(
                    text = label,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                )
            }
            // One renderer is created per group, bound to the current selection and callback.
            val row = ListItemRenderer(items, selected, onSelect)
            items(
                count = items.size,
                key = ListItemMapper({ "${it.subtitle}:${it.key}" }, items),
                contentType = ListItemSelector(DiscardAction, items),
                // Called from a lambda: handed over as the item content itself, the lazy list calls an
                // erased invoke the compiled renderer class lacks (AbstractMethodError).
                itemContent = { row(this, it) },
            )
        }
    }
}

@Composable
private fun GalleryPanel(
    entry: Destination,
    modifier: Modifier = Modifier,
) {
    // A new registry is created per entry and driven through create, start and resume right away,
    // so the previewed components see a resumed lifecycle.
    val lifecycle = remember(entry) { LifecycleRegistry().apply { onCreate(); onStart(); onResume() } }
    // Keyed on the same entry, so the disposer from LifecycleDisposer runs when the selection
    // changes or the panel leaves composition.
    DisposableEffect(entry) {
        LifecycleDisposer(lifecycle)
    }
    val ctx = remember(entry) { DefaultComponentContext(lifecycle = lifecycle) }
    // Keyed on the flavor id rather than on the entry, so moving between entries of one flavor
    // reuses the resolved table.
    val slotTable = remember(entry.spec.id) { SlotRegistry.resolve(entry.spec) }

    // Provide empty defaults for the engine's composition locals around the panel.
    CompositionLocalProvider(
        LocalStringOverrides provides emptyMap(),
        LocalFeatureFlags provides emptyMap(),
        LocalStringFallbacks provides emptyMap(),
        LocalTypographySpec provides TypographySpec(),
    ) {
        MaterialTheme {
            Column(modifier) {
                // Flavor + destination label for the breadcrumb panel header.
                Text(
                    text = "${entry.spec.displayName} › ${entry.key}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Box(
                    modifier = Modifier
                        .width(Double.MAX_VALUE.toFloat().dp)
                        .background(MaterialTheme.colorScheme.outline.copy(alpha = 0.12f))
                        .padding(bottom = 1.dp),
                )
                // Slot / screen content fills the bottom region.
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    when (entry) {
                        is Destination.SlotEntry -> {
                            // Every slot preview gets the parameters resolved for "HomeScreen" in
                            // this flavor, computed once per entry.
                            val params = remember(entry) { ScreenResolver.resolveRoute("HomeScreen", entry.spec.id) }
                            // The table returns a composable for the slot id, which is called with
                            // the panel's context and these parameters.
                            slotTable.slotFor(entry.slotId)(ctx, params)
                        }
                        is Destination.ScreenEntry ->
                            EngineRoot(entry.uiState, slotTable, ctx) { /* inert */ }
                    }
                }
            }
        }
    }
}

/**
 * Short text label for an engine state.
 */
internal fun describeStatus(state: EngineState): String = when (state) {
    // The when has no else branch, so it must cover every EngineState case. The fixture error
    // above shows as "Error · Fixture: auth failure", and Offline shows "(stale)" only when
    // lastGood is non-null.
    EngineState.Loading -> "Loading"
    is EngineState.Offline -> if (state.lastGood != null) "Offline (stale)" else "Offline"
    is EngineState.UpgradeRequired -> "Upgrade Required"
    is EngineState.Error -> "Error · ${state.message}"
    is EngineState.Ready -> "Ready"
}
