/*
 * Forwards a request to reconnect the session to the command submitter.
 */
package com.bravitro.engine.client.screens

private class ReconnectHandler(private val submitter: WorkflowController) { fun reconnectSession() = submitter.reconnect() }
