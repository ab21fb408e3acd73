// Stand-in for the host's domain-model metadata: an enumeration and its values (key plus caption text key).
package com.dravivo.systemwideinterfaces.core.meta

trait IMetaEnumeration {
  /** The values by key, in model order. */
  def getEnumValues: java.util.Map[String, IMetaEnumValue]
}

trait IMetaEnumValue {
  def getIdentifier: String
  /** Text key of the caption (see ProjectModelStore.getTranslation). */
  def getI18NCaptionKey: String
  /** The model image of the value ("Module.Image"); "" when it has none. */
  def getImage: String = ""
}
