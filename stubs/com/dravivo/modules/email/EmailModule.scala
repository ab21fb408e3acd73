// Stand-in for the runtime's email module: the host registers it for its XAS id, so app code can find it.
package com.dravivo.modules.email

import com.dravivo.modules.email.internal.{EmailModuleDelegate, EmailModuleProvider}

class EmailModule extends EmailModuleDelegate

object EmailModule {
  def register(xasId: String): Unit = EmailModuleProvider.emailModules.put(xasId, new EmailModule)
}
