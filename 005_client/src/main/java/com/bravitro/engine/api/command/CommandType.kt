package com.bravitro.engine.api.command

/** The composer's built-in commands: [key] is the command's name, [label] its shown name. */
enum class CommandType(val key: String, val label: String) {
    AddKnowledge("add_knowledge", "Add knowledge"),
    AddConstraint("add_constraint", "Add constraint"),
    AddObjective("add_objective", "Add objective"),
    SetFocus("set_focus", "Set focus"),
    AskForHelp("ask_for_help", "Ask for help"),
    AcceptSuggestedNextStep("accept_next_step", "Accept suggested next step"),
    ClarifyRequirements("clarify_requirements", "Clarify requirements"),
    PauseWork("pause", "Pause"),
    StopGeneration("stop", "Stop"),
}

/** A command of the client's own (not listed by the daemon): [type] is its name, [label] its shown name. */
fun CommandDto(type: String, label: String, isBuiltIn: Boolean): CommandDto =
    CommandDto(name = type, displayName = label, isWorkflowCommand = !isBuiltIn)
