/*
 * Resolves pages by qualified name or URL from lookup maps built once at construction; a URL that
 * matches no fixed page is split into a page path and a numeric id, giving a page paired with an
 * identifier.
 */
package com.dravivo.webui

import com.dravivo.core.component.LocalComponent
import com.dravivo.core.objectmanagement.DravivoIdentifier
import com.dravivo.webui.model.forms.ModelPage

import scala.collection.mutable.Buffer
import scala.util.Try

class PagesRouter(component: LocalComponent, pages: Buffer[ModelPage]) {
  final private val idSegment: String = "/{Id}"

  /**
   * If two pages share a qualified name, toMap keeps the later one.
   */
  private val pagesByName: Map[String, ModelPage] = pages.map(page => page.getQualifiedName -> page).toMap
  private val pagesByUrl: Map[String, ModelPage] = pages
    .filter(page => !page.getUrl.isEmpty && !page.getUrl.endsWith(idSegment))
    .map(page => `page`.getUrl -> `page`).toMap
  /**
   * Keys drop the placeholder, so a page at "/orders/{Id}" is stored under "/orders".
   */
  private val pagesByUrlWithId: Map[String, ModelPage] = pages
    .filter(page => !page.getUrl.isEmpty && page.getUrl.endsWith(idSegment))
    .map(page => `page`.getUrl.replace(idSegment, "") -> `page`).toMap

  def getPageByName(name: String): Option[ModelPage] = pagesByName.get(name)

  def getPageByUrl(url: String): Option[PageRequestResult] = {
    if (pagesByUrl.contains(url)) Option(new RequestedPage(pagesByUrl(url)))
    else getPageWithIdByUrl(url)
  }

  /**
   * Identifiers whose entity id is 0 become None.
   */
  private def toDravivoId(id: Long): Option[DravivoIdentifier] = Option(new DravivoIdentifier(component, id)).filter(_.getEntityId() != 0)

  // The last path segment is taken as the object id, the rest as the page url
  private def getPageWithIdByUrl(url: String): Option[PageRequestResult] = {
    // For "/orders/42", idPart is "42" and pagePart is "/orders"; a non-numeric idPart gives None.
    val idPart = url.substring(url.lastIndexOf("/") + 1)
    val pagePart = url.substring(0, url.lastIndexOf("/"))

    for (
      page <- pagesByUrlWithId.get(pagePart);
      id <- Try(idPart.toLong).toOption;
      mxid <- toDravivoId(id)
    ) yield new RequestedPageWithId(page, mxid)
  }
}
