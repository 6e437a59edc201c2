package com.bravitro.engine.client.screens

import java.io.File

/** Holds a list of files. */
class FileSelection(val files: List<File>)
