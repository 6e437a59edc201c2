/*
 * Three-valued load status: still loading, loaded and ready, or failed.
 */
package com.bravitro.engine.client.screens

enum class LoadingStatus {
    LOADING,
    READY,
    FAILED,
}
