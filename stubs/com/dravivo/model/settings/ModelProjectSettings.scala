// Stand-in for the host's model: the project settings, made of parts (the program adds its own, e.g. the web UI part).
package com.dravivo.model.settings

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

import scala.jdk.CollectionConverters._

class ModelProjectSettings(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Settings", elementType = classOf[ModelProjectSettingsPart])
  protected var settings: java.util.List[ModelProjectSettingsPart] = new java.util.ArrayList
  @ModelProperty(name = "DecimalRoundingMode")
  protected var decimalRoundingMode: java.math.RoundingMode = java.math.RoundingMode.HALF_UP

  def getDecimalRoundingMode: java.math.RoundingMode = decimalRoundingMode

  /** The settings about values; the defaults when the model has none. */
  def getModelSettings: ModelModelSettings =
    getSettingsPart(classOf[ModelModelSettings]).getOrElse(new ModelModelSettings(UUID.nameUUIDFromBytes("model settings".getBytes), this))
  def getSettingsPart[T <: ModelProjectSettingsPart](cls: Class[T]): Option[T] =
    settings.asScala.collectFirst { case part if cls.isInstance(part) => cls.cast(part) }
}
