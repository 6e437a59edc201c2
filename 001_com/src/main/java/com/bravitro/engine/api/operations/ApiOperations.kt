/*
 * Holds the engine's operation names as compile-time string constants, each a dot-separated prefix
 * followed by an action. Kotlin inlines const val values into callers at compile time, so an
 * edited value reaches only code recompiled against this object. No two constants share a value,
 * so each name refers to exactly one entry, and new entries should keep that property.
 */
package com.bravitro.engine.api.operations

/**
 * Canonical operation names for the public engine API.
 */
object ApiOperations {
    /**
     * Casing and separators are part of each name: some actions below use camelCase and others
     * snake_case.
     */
    const val PROJECT_OVERVIEW = "project.overview"
    const val BILLING_CATALOG = "billing.catalog"
    const val BILLING_CHECKOUT = "billing.checkout"
    const val FOUNDING_STATUS = "founding.status"
    /**
     * The image group and the audio group below use the same five actions: interpret, start, save,
     * wait and abort.
     */
    const val IMAGE_INTERPRET = "image.interpret"
    const val IMAGE_START = "image.start"
    const val IMAGE_SAVE = "image.save"
    const val IMAGE_WAIT = "image.wait"
    const val IMAGE_ABORT = "image.abort"
    const val AUDIO_INTERPRET = "audio.interpret"
    const val AUDIO_START = "audio.start"
    const val AUDIO_SAVE = "audio.save"
    const val AUDIO_WAIT = "audio.wait"
    const val AUDIO_ABORT = "audio.abort"
    const val COMMAND_EXECUTE = "command.execute"
    const val COMMAND_CHAIN = "command.chain"
    const val COMMAND_RESUME = "command.resume"
    const val FOLLOWUP_SUGGEST = "followup.suggest"
    const val REVIEW_EXECUTE = "review.execute"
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
    const val WORKFLOW_WAIT = "workflow.wait"
    const val SESSION_RESUME = "session.resume"
    const val SESSION_COMPACT = "session.compact"
    const val SESSION_RECLAIM = "session.reclaim"
    const val SESSION_DELETE = "session.delete"
    const val SESSION_RENAME = "session.rename"
    /**
     * A name can have more than two dot-separated segments, as these two entries and the plans
     * task entries do.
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
     * plans.get uses the plural prefix, while plan.list and plan.create use the singular, so these
     * strings differ even though they share a topic.
     */
    const val PLANS_GET = "plans.get"
    /**
     * Differs from PLAN_EVENT further down only by the trailing s, so the two constants hold
     * different values.
     */
    const val PLAN_EVENTS = "plan.events"
    const val PLAN_SYNTHESIS = "plan.synthesis"
    /**
     * The action here is camelCase, and the middle segment is singular task, unlike tasks in the
     * next entry.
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
    const val SESSION_MEMORY = "session.memory"
    const val EXECUTOR_REGISTER = "executor.register"
    /**
     * Both executor actions use snake_case, as account.hold_decide does below.
     */
    const val EXECUTOR_VERIFY_RESULT = "executor.verify_result"
    const val EXECUTOR_CLAIM_VERIFY = "executor.claim_verify"
    const val MIRROR_PURGE = "mirror.purge"
    const val ACCOUNT_DELETE = "account.delete"
    const val ACCOUNT_HOLD_DECIDE = "account.hold_decide"
    const val ACCOUNT_STRIKES = "account.strikes"
    const val CONTENT_REPORT = "content.report"

    /**
     * The remaining names sit in groups separated by blank lines, and these two share the project
     * prefix with entries declared earlier.
     */
    const val PROJECT_GET = "project.get"
    const val PROJECT_RECOVER = "project.recover"

    const val DAEMON_FINGERPRINT = "daemon.fingerprint"
    const val DAEMON_SHUTDOWN = "daemon.shutdown"

    const val STATE_GET = "state.get"
    const val STATE_SET = "state.set"
    const val IMPLEMENTATION_STATUS = "implementation.status"
    /**
     * Singular counterpart to PLAN_EVENTS, declared earlier; each is a separate name.
     */
    const val PLAN_EVENT = "plan.event"

    const val STATUS_COLLECT = "status.collect"
    const val HEALTH_DEEP = "health.deep"
    const val LOCK_STATUS = "lock.status"
    const val CI_STATUS = "ci.status"
    const val REFLEXION_LIST = "reflexion.list"
    /**
     * Shares the workflow prefix with the workflow entries declared higher up, although it sits in
     * this last group.
     */
    const val WORKFLOW_TAIL = "workflow.tail"
}
