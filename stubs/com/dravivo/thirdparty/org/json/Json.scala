// Stand-in for the host's bundled JSON library: hands on to org.json and adds the few members the program
// calls that org.json lacks. Nested values come back as these types.
package com.dravivo.thirdparty.org.json

class JSONException(message: String) extends org.json.JSONException(message)

class JSONObject extends org.json.JSONObject {
  def this(source: String) = {
    this()
    JSONObject.copy(new org.json.JSONObject(source), this)
  }

  /**
   * Nested objects and arrays come back as fresh shallow copies, so puts on them miss the parent,
   * unlike org.json, which returns the stored instance.
   */
  override def getJSONObject(key: String): JSONObject = JSONObject.wrap(super.getJSONObject(key))
  override def optJSONObject(key: String): JSONObject = Option(super.optJSONObject(key)).map(JSONObject.wrap).orNull
  override def getJSONArray(key: String): JSONArray = JSONArray.wrap(super.getJSONArray(key))
  override def optJSONArray(key: String): JSONArray = Option(super.optJSONArray(key)).map(JSONArray.wrap).orNull
  override def get(key: String): AnyRef = JSONObject.wrapValue(super.get(key))
  override def opt(key: String): AnyRef = JSONObject.wrapValue(super.opt(key))

  /**
   * A value that is not a number throws here, where org.json's optLong gives the default.
   */
  def optLong(key: String, defaultValue: java.lang.Long): java.lang.Long =
    if (has(key) && !isNull(key)) java.lang.Long.valueOf(getLong(key)) else defaultValue

  def isJSONArray(key: String): Boolean = super.opt(key).isInstanceOf[org.json.JSONArray]
}

object JSONObject {
  val NULL: AnyRef = org.json.JSONObject.NULL

  private def copy(from: org.json.JSONObject, to: org.json.JSONObject): Unit =
    from.keySet.forEach(k => to.put(k, from.get(k)))

  def wrap(o: org.json.JSONObject): JSONObject = o match {
    case j: JSONObject => j
    case _ => val j = new JSONObject(); copy(o, j); j
  }

  private[json] def wrapValue(v: AnyRef): AnyRef = v match {
    case o: org.json.JSONObject => wrap(o)
    case a: org.json.JSONArray => JSONArray.wrap(a)
    case other => other
  }
}

class JSONArray extends org.json.JSONArray {
  override def getJSONObject(index: Int): JSONObject = JSONObject.wrap(super.getJSONObject(index))
  override def optJSONObject(index: Int): JSONObject = Option(super.optJSONObject(index)).map(JSONObject.wrap).orNull
  override def getJSONArray(index: Int): JSONArray = JSONArray.wrap(super.getJSONArray(index))
  override def get(index: Int): AnyRef = JSONObject.wrapValue(super.get(index))
  override def opt(index: Int): AnyRef = JSONObject.wrapValue(super.opt(index))

  /** The elements as they are, in order. */
  def toCollection(): java.util.Collection[AnyRef] = {
    val result = new java.util.ArrayList[AnyRef]()
    for (i <- 0 until length()) result.add(get(i))
    result
  }
}

object JSONArray {
  def wrap(a: org.json.JSONArray): JSONArray = a match {
    case j: JSONArray => j
    case _ => val j = new JSONArray(); a.forEach(v => j.put(v)); j
  }
}
