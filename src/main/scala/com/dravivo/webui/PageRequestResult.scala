package com.dravivo.webui

import com.dravivo.core.objectmanagement.DravivoIdentifier
import com.dravivo.webui.model.forms.ModelPage

/**
  * Result of a page request: either the model page alone, or the model page together with an object identifier.
  */
trait PageRequestResult

case class RequestedPage(page: ModelPage) extends PageRequestResult

/**
 * Both cases share the page field; only this one also carries an identifier.
 */
case class RequestedPageWithId(page: ModelPage, id: DravivoIdentifier) extends PageRequestResult
