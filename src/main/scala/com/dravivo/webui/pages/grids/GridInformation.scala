/*
 * Grid page information mixin that works out selection facts from the grid model. It tells whether
 * several rows can be selected and which control bar microflows receive all pages of the
 * selection.
 */
package com.dravivo.webui.pages.grids

import com.dravivo.webui.model.forms.{ModelGrid, ModelGridMicroflowButton, ModelGridSelectionMode, ModelPassEntityType}
import com.dravivo.webui.pages.PageInformation

import scala.collection.JavaConverters._

trait GridInformation extends PageInformation {

  protected def grid: ModelGrid

  // Microflows of control bar buttons that pass all pages of the selection
  private val allPagesMicroflows = {
    // Evaluated once when the trait is initialized, so grid must already return its model at that
    // point. Only microflow buttons among the control bar's new buttons are considered.
    val buttons = grid.getControlBar.getNewButtons.asScala
    val microflowButtonSettings = buttons.collect{
      case button: ModelGridMicroflowButton => button.getOnClickMicroflowSettings
    }
    microflowButtonSettings.filter(settings => settings.getPassEntity == ModelPassEntityType.ALLPAGES).map(settings => settings.getMicroflow).toSet
  }

  def isMultiSelect: Boolean = grid.getSelectionMode == ModelGridSelectionMode.MULTI || grid.getSelectionMode == ModelGridSelectionMode.SIMPLEMULTI

  def getNumberOfRows: Long

  def isSelectionAllPage(microflowName: String): Boolean = {
    allPagesMicroflows.contains(microflowName)
  }

}
