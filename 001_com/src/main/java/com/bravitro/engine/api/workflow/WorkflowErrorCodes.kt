package com.bravitro.engine.api.workflow

import com.bravitro.engine.api.error.ErrorCode

// RPC codes of the errors the workflow reports.

private val WORKSPACE_REQUIRED_CODE: Int = ErrorCode.ERR_WORKSPACE_REQUIRED.rpcCode
/**
 * Each code is read from its enum entry once, when the file's properties are first initialised.
 */
val workspaceRequiredCode: Int get() = WORKSPACE_REQUIRED_CODE

/** Profile purpose diverges from the operation. */
private val PROFILE_PURPOSE_CODE: Int = ErrorCode.ERR_PROFILE_PURPOSE.rpcCode
val profilePurposeCode: Int get() = PROFILE_PURPOSE_CODE

/** Daemon refused to run at the root. */
private val DAEMON_ROOT_REFUSED_CODE: Int = ErrorCode.ERR_DAEMON_ROOT_REFUSED.rpcCode
val daemonRootRefusedCode: Int get() = DAEMON_ROOT_REFUSED_CODE

/** A project folder is required. */
private val PROJECT_FOLDER_REQUIRED_CODE: Int = ErrorCode.ERR_PROJECT_FOLDER_REQUIRED.rpcCode
val projectFolderRequiredCode: Int get() = PROJECT_FOLDER_REQUIRED_CODE

/** Implementation failed. */
private val IMPLEMENTATION_FAILED_CODE: Int = ErrorCode.ERR_IMPLEMENTATION_FAILED.rpcCode
/**
 * Reading this getter returns the cached value without touching the enum again.
 */
val implementationFailedCode: Int get() = IMPLEMENTATION_FAILED_CODE

/** Message prefix for redraft decisions. */
const val REDRAFT_MESSAGE_PREFIX: String = "Redraft needed: iteration "
