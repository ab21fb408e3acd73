/*
 * Grid edit button carrying default form settings plus a list of per-entity form overrides, each
 * element a ModelFormForSpecialization.
 */
package com.dravivo.webui.model.forms;

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util
import java.util.UUID

class ModelGridEditButton(id: UUID, container: ModelElement) extends ModelGridControlBarButton(id, container) {
  @ModelProperty(name="FormSettings")
  protected var formSettings: ModelFormSettings = _

  /**
   * elementType names the list's item class; the list starts empty instead of null, so readers can
   * iterate it even when nothing was stored.
   */
  @ModelProperty(name="FormsForSpecializations", elementType=classOf[ModelFormForSpecialization])
  protected var formsForSpecializations: util.List[ModelFormForSpecialization] = new util.ArrayList[ModelFormForSpecialization]

  def getFormSettings: ModelFormSettings = formSettings
  /**
   * Callers get a read-only view over the same list, so later changes show through it and add or
   * remove calls throw UnsupportedOperationException.
   */
  def getFormsForSpecializations: util.List[ModelFormForSpecialization] = util.Collections.unmodifiableList(formsForSpecializations)
  def this(container: ModelElement) {
    this(null, container);
  }
}
