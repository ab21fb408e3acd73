package com.dravivo.webui.jsonserialization

import java.math.MathContext

import scala.jdk.CollectionConverters._

import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

/**
 * A microflow's result as the client gets it: objects as DravivoObjectConverter gives them, lists item by item,
 * decimals as plain text in the math context, dates as milliseconds, other values as they are.
 */
object ValueConverter {
  def convertMicroflowResultValue(mathContext: MathContext, context: IContext, value: Any): Any = value match {
    case obj: IDravivoObject => DravivoObjectConverter.convert(context, obj)
    case list: java.util.List[_] => list.asScala.map(convertMicroflowResultValue(mathContext, context, _)).toList
    case fields: java.util.Map[_, _] => fields.asScala.map { case (k, v) => k.toString -> convertMicroflowResultValue(mathContext, context, v) }.toMap
    case d: java.math.BigDecimal => d.round(mathContext).stripTrailingZeros.toPlainString
    case d: java.util.Date => d.getTime
    case other => other
  }
}
