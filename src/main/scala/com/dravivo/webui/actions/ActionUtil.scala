package com.dravivo.webui.actions

import java.util

import scala.collection.immutable.VectorMap
import scala.jdk.CollectionConverters._

import spray.json.JsObject

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.webui.actions.client.ClientActionConstants
import com.dravivo.webui.jsonserialization.XASJsonProtocol.AnyJsonWriter
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression.SortDirection
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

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
  def buildSortMap(core: ICore, objectType: String, sort: org.json.JSONArray): util.Map[String, String] = {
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

  /** A microflow's converted result as the answer {"actionResult": result}. */
  def toJsonResult(result: Any): JsObject = JsObject(ClientActionConstants.ACTION_RESULT -> AnyJsonWriter.write(result))

  /** The objects without repeats of an id, in the order of their first appearance. */
  def deduplicate(objects: Seq[IDravivoObject]): Seq[IDravivoObject] = objects.distinctBy(_.getId().toLong)
  /** A Java action's answer (field name to value, in the map's order) as the answer of a ClientAction. */
  def toScalaResult(result: util.Map[String, Object]): Map[String, Any] = result.asScala.to(VectorMap)

  /** The members of a JSON object (of either JSON library) by name; nested objects and arrays as maps and lists. */
  def convertJSONObject(json: org.json.JSONObject): util.Map[String, Object] =
    if (json == null) new util.HashMap[String, Object]() else json.toMap

  /** The URL path (below the web root) of a model image ("Module.Image"): its file under img/. */
  def getImagePath(configuration: com.dravivo.basis.conf.Configuration, store: com.dravivo.modelstorage.ProjectModelStore,
                   image: String): String = "img/" + image.replace('.', '$') + ".png"
  /** The entity an XPath retrieves: "//Mod.Entity[...]" gives "Mod.Entity". */
  def getObjectType(xpath: String): String = xpath.stripPrefix("//").takeWhile(c => c != '[' && c != '/').trim

  /** The sort of a request (as buildSortMap reads it) as the retrieval schema's sort expressions. */
  def addSortExpressions(core: ICore, schema: IRetrievalSchema, objectType: String, sort: org.json.JSONArray): Unit =
    buildSortMap(core, objectType, sort).asScala.foreach { case (attribute, direction) =>
      schema.addSortExpression(attribute, if (direction.equalsIgnoreCase("desc")) SortDirection.DESC else SortDirection.ASC)
    }
}
