package com.bravitro.engine.client.storage

/** A legacy folder binding exists but cannot be used; the user has to reconnect the folder. */
class FolderBindingLostException : FolderNotReadyException()
