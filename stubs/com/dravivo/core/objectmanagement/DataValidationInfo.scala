// Stand-in for the host's data-validation record: the messages of one object's failed validation rules.
package com.dravivo.core.objectmanagement

import java.util

class DataValidationInfo(id: Long) {
  def guid(): Long = id
  private val fields = new util.LinkedHashMap[String, String]()
  def addError(memberName: String, message: String): Unit = fields.put(memberName, message)
  def errorFields(): util.Map[String, String] = fields
  override def toString: String = s"Validation error(s) of object $guid: $fields"
}
