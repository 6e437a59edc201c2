package com.bravitro.engine.api.image

// Returns the role whose serial name equals the given name, or null if there is none.
fun PictureRolePascalFinder(name: String): PictureRole? =
    PictureRole.entries.firstOrNull {
        // Enum descriptor indices match ordinals, so this compares each constant's serial name,
        // case-sensitively.
        PictureRole.serializer().descriptor.getElementName(it.ordinal) == name
    }
