package com.bravitro.engine.client.designsystem.harmonization

/** The accessibility label a control's click action is announced with. */
class OnClickA11yRuleProvider(val label: String)

/** The accessibility rules the controls below read; [onClick] labels their click action. */
data class RuleProviders(val onClick: OnClickA11yRuleProvider? = null) {
    fun withOnClick(provider: OnClickA11yRuleProvider): RuleProviders = copy(onClick = provider)
}
