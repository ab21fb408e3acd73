/*
 * Maps each XAS id to its CustomJavaActionDelegate in a concurrent TrieMap that code in the
 * dravivo package fills, and returns the delegate for the caller's context.
 */
package com.dravivo.webui.internal.component

import com.dravivo.systemwideinterfaces.core.IContext

import scala.collection.concurrent.TrieMap
import scala.collection.mutable

object CustomJavaActionDelegateProvider {
  private[dravivo] val customJavaActionDelegates: mutable.Map[String, CustomJavaActionDelegate] = TrieMap.empty[String, CustomJavaActionDelegate]

  def get(context: IContext): CustomJavaActionDelegate =
    // A lookup fails with IllegalStateException until a delegate is stored.
    customJavaActionDelegates.getOrElse(
      context.getSystemConfiguration.getXASId,
      throw new IllegalStateException("CustomJavaActionComponent not wired!")
    )
}
