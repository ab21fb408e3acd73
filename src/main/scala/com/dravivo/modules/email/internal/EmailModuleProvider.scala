/*
 * Maps each XAS id to its EmailModuleDelegate and returns the one that matches the caller's
 * context.
 */
package com.dravivo.modules.email.internal

import com.dravivo.systemwideinterfaces.core.IContext

import scala.collection.concurrent.TrieMap
import scala.collection.mutable

object EmailModuleProvider {
  private[dravivo] val emailModules: mutable.Map[String, EmailModuleDelegate] = TrieMap.empty[String, EmailModuleDelegate]

  def get(context: IContext): EmailModuleDelegate =
    // The throw runs only when no delegate has been stored for this id.
    emailModules.getOrElse(
      context.getSystemConfiguration.getXASId,
      throw new IllegalStateException("Email module not wired.")
    )
}
