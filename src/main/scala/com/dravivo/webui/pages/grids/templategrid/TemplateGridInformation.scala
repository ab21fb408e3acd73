/*
 * Describes a page backed by a template grid: it reuses PageInformation for the core, retrieval
 * schema, page name and virtual-attribute flag, and keeps the grid so the GridInformation row
 * count can be derived from the grid's dimensions.
 */
package com.dravivo.webui.pages.grids.templategrid

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.webui.model.forms.ModelTemplateGrid
import com.dravivo.webui.pages.grids.GridInformation
import com.dravivo.webui.pages.PageInformation

class TemplateGridInformation(
                               core: ICore,
                               schema: IRetrievalSchema,
                               pageName: String,
                               hasVirtualAttribute: Boolean,
                               protected val grid: ModelTemplateGrid
                           ) extends PageInformation(core, schema, pageName, hasVirtualAttribute) with GridInformation {

  /**
   * Counts cells rather than rows: a grid of 3 rows by 4 columns reports 12 through
   * getNumberOfRows.
   */
  val numberOfRows = grid.getNumberOfRows * grid.getNumberOfColumns

  /**
   * Returns the product stored when the object was built; it is not recomputed on each call.
   */
  override def getNumberOfRows: Long = numberOfRows
}
