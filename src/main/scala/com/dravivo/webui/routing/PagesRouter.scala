/*
 * Resolves page requests against a fixed set of model pages, by qualified name, by exact url, or
 * by a url whose last segment is a numeric object id. Three lookup maps are built once at
 * construction. getPageByUrl tries the exact-url map first and only then falls back to the id
 * form.
 */
package com.dravivo.webui.routing

import com.dravivo.basis.component.LocalComponent
import com.dravivo.basis.objectmanagement.DravivoIdentifier
import com.dravivo.webui.model.forms.ModelPage
import com.dravivo.webui.{PageRequestResult, RequestedPage, RequestedPageWithId}

import scala.collection.mutable
import scala.util.Try

class PagesRouter(component: LocalComponent, pages: mutable.Buffer[ModelPage]) {
  private final val idSegment = "/{Id}"
  /**
   * If two pages share a qualified name, toMap keeps the later one.
   */
  private val pagesByName = pages.map(page => page.getQualifiedName -> page).toMap
  private val pagesByUrl = pages
    .filter(page => !page.getUrl.isEmpty && !page.getUrl.endsWith(idSegment))
    .map(page => page.getUrl -> page).toMap
  /**
   * Pages such as "/order/{Id}" are stored under "/order", which is the key getPageWithIdByUrl
   * looks up.
   */
  private val pagesByUrlWithId = pages
    .filter(page => !page.getUrl.isEmpty && page.getUrl.endsWith(idSegment))
    .map(page => page.getUrl.replace(idSegment, "") -> page).toMap

  def getPageByName(name: String): Option[ModelPage] = pagesByName.get(name)

  /**
   * Exact matches win, so "/order/42" reaches the id lookup only when no page has that literal
   * url.
   */
  def getPageByUrl(url: String): Option[PageRequestResult] = {
    if (pagesByUrl.contains(url)) {
      Option(RequestedPage(pagesByUrl(url)))
    } else {
      getPageWithIdByUrl(url)
    }
  }

  /**
   * Yields None when the identifier's entity id is 0, so such ids never produce a page result.
   */
  private def toDravivoId(id: Long): Option[DravivoIdentifier] = Option(new DravivoIdentifier(component, id)).filter(_.getEntityId != 0)

  // The last path segment is taken as the object id, the rest as the page url
  private def getPageWithIdByUrl(url: String): Option[PageRequestResult] = {
    // For "/order/42", idPart is "42" and pagePart is "/order"; a url without a slash has pagePart "", no page's.
    val idPart = url.substring(url.lastIndexOf("/") + 1)
    val pagePart = url.substring(0, math.max(url.lastIndexOf("/"), 0))

    // A non-numeric last segment, as in "/order/abc", makes the Try fail and the result None.
    pagesByUrlWithId
      .get(pagePart)
      .flatMap(page => Try(idPart.toLong).toOption
        .flatMap(id => toDravivoId(id).map(mxid => RequestedPageWithId(page, mxid))))
  }
}
