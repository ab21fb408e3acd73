package com.dravivo.webui.jsonserialization

import scala.collection.immutable.VectorMap
import scala.jdk.CollectionConverters._

import spray.json._

/**
 * The JSON of the client API: spray's protocol, and any result value (maps, in their order, collections, texts,
 * numbers, booleans, null) as JSON.
 */
object XASJsonProtocol extends DefaultJsonProtocol {

  implicit object AnyJsonWriter extends JsonWriter[Any] {
    def write(value: Any): JsValue = value match {
      case null | None => JsNull
      case Some(v) => write(v)
      case js: JsValue => js
      case s: String => JsString(s)
      case b: Boolean => JsBoolean(b)
      case n: Int => JsNumber(n)
      case n: Long => JsNumber(n)
      case n: java.math.BigDecimal => JsNumber(n)
      case n: BigDecimal => JsNumber(n)
      case n: Number => JsNumber(n.toString)
      case m: scala.collection.Map[_, _] => JsObject(m.iterator.map { case (k, v) => k.toString -> write(v) }.to(VectorMap))
      case m: java.util.Map[_, _] => write(m.asScala)
      case c: Iterable[_] => JsArray(c.map(write).toVector)
      case c: java.lang.Iterable[_] => write(c.asScala)
      case other => JsString(other.toString)
    }
  }
}
