/*
 * Adapts a JSON object to the ObjectData reader, unwrapping each attribute's "value" entry into a
 * plain Scala value.
 */
package com.dravivo.webui.jsonserialization

import com.dravivo.thirdparty.org.json.{JSONArray, JSONObject, JSONString}

import scala.collection.JavaConverters._

class JsonObjectData(jsonObject: JSONObject) extends ObjectData {
  def getId: Long = jsonObject.getLong("guid")

  def getObjectType: String = jsonObject.getString("objectType")

  /**
   * optString with a null default lets a missing hash become None instead of an empty string.
   */
  def getHash: Option[String] = Option(jsonObject.optString("hash", null))

  def getAttributes: List[(String, Any)] = {
    Option(jsonObject.optJSONObject("attributes"))
      .map {
        _.map {
          // Case order matters: JSON null becomes Scala null, arrays become lists, nested objects
          // are rejected, and an attribute without a "value" key throws.
          case (name, MxJsonAttributeValue(JSONObject.NULL)) ⇒ (name, null)
          case (name, MxJsonAttributeValue(s: JSONString)) ⇒ (name, s.toString())
          case (name, MxJsonAttributeValue(a: JSONArray)) ⇒ (name, a.toCollection.asScala.toList)
          case (name, MxJsonAttributeValue(u: JSONObject)) ⇒ throw new IllegalArgumentException(s"Unexpected json object found for attribute `$name` with value $u")
          case (name, MxJsonAttributeValue(v)) ⇒ (name, v)
          case (name, unexpectedJson) ⇒ throw new IllegalArgumentException(s"Unexpected json structure for attribute `$name` with value $unexpectedJson")
        }
      }
      .getOrElse(Nil)
  }

  private implicit class JSONObjectExt(jsonObject: JSONObject) {
    def map[A](f: (String, Any) => A): List[A] = jsonObject.keys().asScala
      .toList
      .map(k => f(k, jsonObject.get(k)))
  }

  /**
   * Matches only attribute entries that are JSON objects carrying a "value" key, so every other
   * shape falls through to the last case.
   */
  object MxJsonAttributeValue {
    def unapply(json: JSONObject): Option[Any] = {
      if (json.has("value")) Some(json.get("value"))
      else None
    }
  }
}
