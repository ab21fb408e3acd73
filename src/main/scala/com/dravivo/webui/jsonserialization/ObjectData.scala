/*
 * Read-only view of one serialized object: id, type, hash and attributes.
 */
package com.dravivo.webui.jsonserialization

trait ObjectData {
  def getId: Long
  def getObjectType: String
  def getHash: Option[String]
  def getAttributes: List[(String, Any)]
}
