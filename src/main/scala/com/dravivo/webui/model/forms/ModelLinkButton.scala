/*
 * A mobile button that links somewhere: it holds an address, given as a static or dynamic string,
 * and a link type, each read through a getter.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelLinkButton(id: UUID, container: ModelElement) extends ModelMobileButton(id, container) {

  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Address") protected var address: ModelStaticOrDynamicString = _
  @ModelProperty(name = "LinkType") protected var linkType: ModelLinkType = _

  def getAddress: ModelStaticOrDynamicString = { address }
  def getLinkType: ModelLinkType = { linkType }

}
