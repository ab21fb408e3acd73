package com.dravivo.webui.requesthandling

/**
 * Every instance shares the fixed tag; equality compares only deploymentId.
 */
case class SetDeploymentIdInstruction(
    deploymentId: String
) extends Instruction("set_deployment_id")
