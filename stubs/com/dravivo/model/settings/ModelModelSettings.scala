// Stand-in for the host's model: the project settings part about values (the rounding of decimals).
package com.dravivo.model.settings

import java.math.RoundingMode
import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelModelSettings(id: UUID, container: ModelElement) extends ModelProjectSettingsPart(id, container) {
  @ModelProperty(name = "DecimalRoundingMode") protected var decimalRoundingMode: RoundingMode = RoundingMode.HALF_UP

  def getDecimalRoundingMode: RoundingMode = decimalRoundingMode
}
