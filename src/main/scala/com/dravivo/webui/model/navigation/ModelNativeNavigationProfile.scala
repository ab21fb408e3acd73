/*
 * Model element with a name, a home page string that is empty by default, and an OTA flag that is
 * false until the model sets it; it has getters only.
 */
package com.dravivo.webui.model.navigation

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

/**
 * A native navigation profile: its home page and whether over-the-air updates are on.
 */
class ModelNativeNavigationProfile(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "HomePage")
  protected var homePage: String = ""
  @ModelProperty(name = "OtaEnabled")
  protected var otaEnabled: Boolean = _

  def this(container: ModelElement) = this(null, container)

  def getName: String = name
  def getHomePage: String = homePage
  def getOtaEnabled: Boolean = otaEnabled
}
