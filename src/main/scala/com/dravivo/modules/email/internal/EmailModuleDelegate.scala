package com.dravivo.modules.email.internal

/**
 * The email module of the runtime, as the host registers it for its XAS id.
 */
trait EmailModuleDelegate
