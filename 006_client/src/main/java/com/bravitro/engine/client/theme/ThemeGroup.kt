/*
 * Enumerates the theme groups, each paired with the UiString constant it carries in group.
 */
package com.bravitro.engine.client.theme

import com.bravitro.engine.client.strings.UiString

enum class ThemeGroup(val group: UiString ) {
    PRIDE(UiString.THEME_GROUP_PRIDE),
    VALUES(UiString.THEME_GROUP_VALUES),
    USA(UiString.THEME_GROUP_USA),
    /**
     * STATE takes THEME_STATE_MENU, while every other entry takes a THEME_GROUP_ constant.
     */
    STATE(UiString.THEME_STATE_MENU),
    COUNTRY(UiString.THEME_GROUP_COUNTRIES),
    PLATE(UiString.THEME_GROUP_PLATES),
    AESTHETIC(UiString.THEME_GROUP_AESTHETICS),
    BUSINESS(UiString.THEME_GROUP_BUSINESS),
}
