// Stand-in for the host's domain-model metadata (temporary: replaced by the model store's version).
package com.dravivo.systemwideinterfaces.core.meta

trait IMetaObject {
  def getName: String
  def isPersistable: Boolean
  def hasMetaDataAccess(context: com.dravivo.systemwideinterfaces.core.IContext): Boolean
}
