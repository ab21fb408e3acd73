/*
 * Menu source model that adds one property to what it inherits from the menu source base: a device
 * type that starts null and is read through a single getter.
 */
package com.dravivo.webui.model.forms

import com.dravivo.modelstorage.ModelProperty
import java.util.UUID

import com.dravivo.modelstorage.ModelElement
import com.dravivo.webui.model.navigation.ModelDeviceType

class ModelNavigationSource(id: UUID, container: ModelElement) extends ModelMenuSource(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name="DeviceType")
  protected var deviceType : ModelDeviceType = null

  def getDeviceType : ModelDeviceType = {
    return deviceType
  }

}
