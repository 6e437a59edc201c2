package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.workspace.MaterialReadState

/**
 * 工作区资料读取验证表。
 */
@Immutable
data class MaterialReads(
    /** 路径 → 判定结果 */
    val verdicts: Map<String, MaterialReadState> = emptyMap(),
    /** 正在读取中的路径 */
    val reading: Set<String> = emptySet(),
)
