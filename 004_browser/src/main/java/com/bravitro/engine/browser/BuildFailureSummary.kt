package com.bravitro.engine.browser

import com.bravitro.engine.api.executor.CompileError

internal class BuildFailureSummary {

    companion object {

        data class Block(val text: String, val scriptLines: Int)
    }

    /** Groups compile errors by the key derived from their message. */
    internal class ErrorGrouping(private val source: Iterable<CompileError>) : Grouping<CompileError, String> {

        /**
         * A fresh iterator comes from source on each call, so source must support repeated
         * iteration.
         */
        override fun sourceIterator(): Iterator<CompileError> = source.iterator()

        /**
         * Errors whose messages yield the same groupKey fall into one group, so grouping follows
         * that key rather than the full message text.
         */
        override fun keyOf(element: CompileError): String =
            groupKey(element.message)
    }

    /** Function reference to the local `emit` helper of `render`. */
    private class EmitReference(
        private val builder: StringBuilder,
        private val limit: Int,
    ) : (String) -> Boolean {

        override operator fun invoke(s: String): Boolean {
            // Every call passes the same builder and limit, so output accumulates in one buffer
            // and emit's result is returned unchanged.
            return emit(builder, limit, s)
        }
    }
}
