package com.bravitro.engine.client.text

import com.bravitro.engine.client.strings.StringResolver

/** Resolves the label keys of commands: the strings resolver. */
typealias TextResolver = StringResolver
