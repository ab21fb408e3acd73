package com.dravivo.webui.actions

import java.util

import scala.jdk.CollectionConverters._

import com.dravivo.basis.component.InternalCore

/**
 * What the client actions share in reading their params.
 */
object ActionUtil {

  /** The texts of a JSON array (of either JSON library); an empty list for null. */
  def convertJSONArray(array: org.json.JSONArray): util.List[String] =
    Option(array).map(a => (0 until a.length).map(a.get(_).toString).asJava).getOrElse(new util.ArrayList[String]())

  /**
   * The sort of a request, [[attribute, "asc" | "desc"], ...], as an ordered map; attributes the entity does not
   * have are refused.
   */
  def buildSortMap(core: InternalCore, objectType: String, sort: org.json.JSONArray): util.Map[String, String] = {
    val sortMap = new util.LinkedHashMap[String, String]()
    Option(sort).foreach { s =>
      (0 until s.length).map(s.getJSONArray).foreach { entry =>
        val attribute = entry.getString(0)
        if (core.getMetaObject(objectType).getMetaPrimitive(attribute) == null)
          throw new com.dravivo.webui.WebUIException(s"Invalid sort attribute '$attribute' for entity '$objectType'", null)
        sortMap.put(attribute, entry.optString(1, "asc"))
      }
    }
    sortMap
  }

  /** The entity an XPath query starts from: "//Module.Entity[...]" gives "Module.Entity". */
  def getObjectType(xpath: String): String = xpath.stripPrefix("//").takeWhile(c => c != '[' && c != '/' && !c.isWhitespace)

  /** A Java result map as the Scala map that client actions answer. */
  def toScalaResult1(result: util.Map[String, _]): Map[String, AnyRef] = result.asScala.toMap.map { case (k, v) => k -> v.asInstanceOf[AnyRef] }
}
