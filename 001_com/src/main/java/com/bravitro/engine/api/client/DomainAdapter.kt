package com.bravitro.engine.api.client

/**
 * What a flavor's app hands to the engine beside its [ClientFlavorSpec]: the domain screens it adds
 * to the engine's navigation host and the view models those screens start with.
 */
public interface DomainAdapter {
    /** The flavor's own screens, in the order the navigation host offers them. */
    public fun screens(): List<ScreenId>

    /** The view model each of the flavor's screens starts with, by screen. */
    public fun defaultViewModels(): Map<ScreenId, Any>
}
