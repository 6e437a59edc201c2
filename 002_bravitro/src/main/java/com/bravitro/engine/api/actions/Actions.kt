/*
 * Declares the action name strings for the engine API as compile-time string constants, one per
 * operation, so callers and TimeoutPolicy share one spelling of each key. Each value is a dotted
 * key that names a domain and then a verb. The Kotlin constant name is only an alias: renaming it
 * is a local change, but changing a value changes the key that every user matches against. Because
 * they are const val, the values can serve directly as when branches and map keys.
 */
package com.bravitro.engine.api.actions

/**
 * Holds no state. The compiler inlines each const at its use sites, so code in other modules must
 * be recompiled to see a changed value.
 */
object Actions {
    const val PROJECT_OVERVIEW = "project.overview"
    const val BILLING_CATALOG = "billing.catalog"
    const val BILLING_CHECKOUT = "billing.checkout"
    const val FOUNDING_STATUS = "founding.status"
    /**
     * Image and audio share the verbs interpret, start, save, wait and abort, while series uses
     * plan, start, wait and abort. TimeoutPolicy gives IMAGE_INTERPRET, SERIES_PLAN, AUDIO_START
     * and AUDIO_INTERPRET longer limits than its 60_000 ms default.
     */
    const val IMAGE_INTERPRET = "image.interpret"
    const val IMAGE_START = "image.start"
    const val IMAGE_SAVE = "image.save"
    const val IMAGE_WAIT = "image.wait"
    const val IMAGE_ABORT = "image.abort"
    const val SERIES_PLAN = "series.plan"
    const val SERIES_START = "series.start"
    const val SERIES_WAIT = "series.wait"
    const val SERIES_ABORT = "series.abort"
    const val AUDIO_INTERPRET = "audio.interpret"
    const val AUDIO_START = "audio.start"
    const val AUDIO_SAVE = "audio.save"
    const val AUDIO_WAIT = "audio.wait"
    const val AUDIO_ABORT = "audio.abort"
    const val COMMAND_EXECUTE = "command.execute"
    const val COMMAND_CHAIN = "command.chain"
    const val COMMAND_RESUME = "command.resume"
    const val FOLLOWUP_SUGGEST = "followup.suggest"
    /**
     * CHECK_CONTINUE has the largest entry in TimeoutPolicy, 480_000 ms, which a capped lookup
     * lowers to 280_000 ms.
     */
    const val CHECK_CONTINUE = "check.continue"
    const val REVIEW_EXECUTE = "review.execute"
    /**
     * TimeoutPolicy allows 240_000 ms for this action.
     */
    const val RESEARCH_PARALLEL = "research.parallel"
    const val SPEC_FINISH = "spec.finish"
    const val IMPLEMENTATION_EXECUTE = "implementation.execute"
    const val IMPLEMENTATION_START = "implementation.start"
    const val IMPLEMENTATION_EVALUATE = "implementation.evaluate"
    const val AGENT_VISUALIZE = "agent.visualize"
    const val CACHE_VALIDATE = "cache.validate"
    const val PROJECT_ONBOARD = "project.onboard"
    const val REFLEXION_CAPTURE = "reflexion.capture"
    const val COMMAND_REPLY = "command.reply"
    const val COMMAND_LIST = "command.list"
    const val WORKFLOW_EXECUTE = "workflow.execute"
    const val WORKFLOW_ESTIMATE = "workflow.estimate"
    const val WORKFLOW_RESUME = "workflow.resume"
    const val WORKFLOW_STATUS = "workflow.status"
    const val WORKFLOW_HEALTH = "workflow.health"
    const val WORKFLOW_ABORT = "workflow.abort"
    /**
     * WORKFLOW_WAIT is the only member of TimeoutPolicy's untimed set, so the one-argument lookup
     * returns null for it instead of a limit.
     */
    const val WORKFLOW_WAIT = "workflow.wait"
    const val SESSION_RESUME = "session.resume"
    const val SESSION_COMPACT = "session.compact"
    const val SESSION_RECLAIM = "session.reclaim"
    const val SESSION_DELETE = "session.delete"
    const val SESSION_RENAME = "session.rename"
    /**
     * These keys have three dotted segments, so code that splits on the dot must not assume
     * exactly two parts.
     */
    const val SESSION_FILES_LIST = "session.files.list"
    const val SESSION_FILES_READ = "session.files.read"
    const val SESSION_ARTIFACTS = "session.artifacts"
    const val ENTITLEMENT_STATUS = "entitlement.status"
    const val ENTITLEMENT_REFRESH = "entitlement.refresh"
    const val APP_BOOTSTRAP = "app.bootstrap"
    const val COST_REPORT = "cost.report"
    const val BUDGET_STATUS = "budget.status"
    const val PLAN_LIST = "plan.list"
    const val PLAN_CREATE = "plan.create"
    const val PROJECT_DELETE = "project.delete"
    const val DEVICE_REGISTER = "device.register"
    const val DEVICE_LIST = "device.list"
    /**
     * The PLAN_ and PLANS_ prefixes are different strings ("plan.list" versus "plans.get"), so
     * each key has to be copied exactly rather than built from a shared prefix.
     */
    const val PLANS_GET = "plans.get"
    /**
     * PLAN_EVENTS and PLAN_EVENT further down differ only by a trailing s and are separate keys.
     */
    const val PLAN_EVENTS = "plan.events"
    const val PLAN_SYNTHESIS = "plan.synthesis"
    /**
     * Verb segments use camelCase here and in AFK_SET_MODE but snake_case in the executor and
     * account keys. Matching is by exact string, so each case style must be kept as written.
     */
    const val PLANS_TASK_SET_STATUS = "plans.task.setStatus"
    const val PLANS_TASKS_GET = "plans.tasks.get"
    const val SKILL_LIST = "skill.list"
    const val SKILL_AUDIT = "skill.audit"
    const val SKILL_ACTIVATE = "skill.activate"
    const val SKILL_UPDATE = "skill.update"
    const val SKILL_MINE = "skill.mine"
    const val SKILL_ATTACH = "skill.attach"
    const val SKILL_DETACH = "skill.detach"
    const val SKILL_DELETE = "skill.delete"
    const val POLICY_LIST = "policy.list"
    const val POLICY_ENABLE = "policy.enable"
    const val AFK_STATUS = "afk.status"
    const val AFK_SET_MODE = "afk.setMode"
    const val PROFILE_GET = "profile.get"
    const val PROFILE_SET = "profile.set"
    const val MEMORY_LIST = "memory.list"
    const val MEMORY_DELETE = "memory.delete"
    const val MEMORY_CLEAR = "memory.clear"
    /**
     * TimeoutPolicy allows 240_000 ms for this action, four times the default.
     */
    const val MEMORY_IMPORT_PARSE = "memory.import.parse"
    const val MEMORY_IMPORT_SAVE = "memory.import.save"
    const val BUSINESS_GET = "business.get"
    const val BUSINESS_SET = "business.set"
    const val ACCOUNT_RECORD = "account.record"
    const val SESSION_MEMORY = "session.memory"
    const val EXECUTOR_REGISTER = "executor.register"
    const val EXECUTOR_VERIFY_RESULT = "executor.verify_result"
    const val EXECUTOR_CLAIM_VERIFY = "executor.claim_verify"
    const val MIRROR_PURGE = "mirror.purge"
    const val ACCOUNT_DELETE = "account.delete"
    const val ACCOUNT_HOLD_DECIDE = "account.hold_decide"
    const val ACCOUNT_STRIKES = "account.strikes"
    const val CONTENT_REPORT = "content.report"
    const val PROJECT_GET = "project.get"
    const val STATE_GET = "state.get"
    const val STATE_SET = "state.set"
    const val IMPLEMENTATION_STATUS = "implementation.status"
    const val PLAN_EVENT = "plan.event"
    const val STATUS_COLLECT = "status.collect"
    const val HEALTH_DEEP = "health.deep"
    const val LOCK_STATUS = "lock.status"
    const val CI_STATUS = "ci.status"
    const val REFLEXION_LIST = "reflexion.list"
    const val WORKFLOW_TAIL = "workflow.tail"
    const val PROJECT_RECOVER = "project.recover"
    const val DAEMON_FINGERPRINT = "daemon.fingerprint"
    const val DAEMON_SHUTDOWN = "daemon.shutdown"
}
