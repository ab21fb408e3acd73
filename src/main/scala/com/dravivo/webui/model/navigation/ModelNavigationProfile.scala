/*
 * Web navigation profile element whose settings are all model properties with getters. Kind
 * defaults to RESPONSIVE, so a profile whose kind the model leaves unset is the one
 * ModelNavigationDocument.getResponsiveProfile picks. The icon and home page default to empty
 * strings, and the title to null.
 */
package com.dravivo.webui.model.navigation

import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

/**
 * A web navigation profile: its kind, app title, app icon (empty for none) and home page.
 */
class ModelNavigationProfile(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  /**
   * Because this is the default, getResponsiveProfile returns the first such profile in list order
   * when the model leaves several kinds unset.
   */
  @ModelProperty(name = "Kind")
  protected var kind: ModelProfileKind = ModelProfileKind.RESPONSIVE
  @ModelProperty(name = "AppTitle")
  protected var appTitle: ModelText = _
  @ModelProperty(name = "AppIcon")
  protected var appIcon: String = ""
  @ModelProperty(name = "HomePage")
  protected var homePage: String = ""

  def this(container: ModelElement) = this(null, container)

  def getName: String = name
  def getKind: ModelProfileKind = kind
  def getAppTitle: ModelText = appTitle
  def getAppIcon: String = appIcon
  def getHomePage: String = homePage
}
