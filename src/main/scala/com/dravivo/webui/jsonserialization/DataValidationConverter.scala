/*
 * Turns a DataValidationInfo into plain Scala maps holding its guid as a string and one
 * name/message map per error field.
 */
package com.dravivo.webui.jsonserialization

import com.dravivo.core.objectmanagement.DataValidationInfo

import scala.collection.JavaConverters._

object DataValidationConverter {

  def convert(dv: DataValidationInfo): Map[String, Any] = {
    Map[String, Any](
      "guid" -> dv.guid.toString,
      "errorFields" -> dv.errorFields.asScala.toMap.map {
        case (name: String, message: String) => {
          Map[String, Any](
            "name" -> name,
            "message" -> message
          )
        }
      }
    )
  }

}
