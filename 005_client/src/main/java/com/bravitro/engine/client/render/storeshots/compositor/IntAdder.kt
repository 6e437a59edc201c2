package com.bravitro.engine.client.render.storeshots.compositor

/** Integer sum as a function value (`Int::plus`). */
internal object IntAdder : (Int, Int) -> Int {
    /**
     * Overflow wraps silently as with plain Int addition.
     */
    override fun invoke(a: Int, b: Int): Int = a + b
}
