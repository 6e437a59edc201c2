/*
 * Serializable record of one compile diagnostic: source file, line, column and message text.
 */
package com.bravitro.engine.api.executor

import kotlinx.serialization.Serializable

@Serializable
public data class CompileError(val file: String, val line: Int, val col: Int, val message: String) {
  public companion object
}
