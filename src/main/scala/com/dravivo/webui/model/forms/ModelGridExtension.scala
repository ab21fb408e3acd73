/*
 * Answers two grid questions: whether the selection mode allows several rows, and whether a
 * microflow started from the control bar expects a list argument.
 */
package com.dravivo.webui.model.forms

import scala.collection.JavaConverters._

trait ModelGridExtension {
  def getControlBar: ModelGridControlBar
  def getSelectionMode: ModelGridSelectionMode

  def isMultiSelect: Boolean =
    getSelectionMode == ModelGridSelectionMode.MULTI || getSelectionMode == ModelGridSelectionMode.SIMPLEMULTI

  /**
   * Only microflow actions on action buttons are checked, and the first one whose name matches
   * decides the result. If none matches, the answer is false.
   */
  def doesExpectListArgument(microflowName: String): Boolean =
    getControlBar.getItems.asScala
      .collect {
        case b: ModelGridActionButton => b.getAction
      }
      .collect {
        case a: ModelMicroflowClientAction => a.getMicroflowSettings
      }
      .find(_.getMicroflow.equals(microflowName))
      .map(_.getExpectListArgument)
      .getOrElse(false)

}
