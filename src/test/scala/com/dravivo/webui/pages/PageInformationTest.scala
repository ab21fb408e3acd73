/*
 * Loads page information of the sample model from the shared test server by fixed page UUIDs. It
 * checks what that information derives from the page's widgets: a column grid's attribute paths,
 * precisions, date format and export format. It also checks the retrieval schema that decides
 * which primitives and associations a fetch loads. A page with a virtual attribute must fall back
 * to fetching whole objects.
 */
package com.dravivo.webui.pages

import java.util.UUID

import com.dravivo.webui.TestServer
import com.dravivo.webui.actions.client.ExportAction
import com.dravivo.webui.pages.dataview.ViewInformation
import com.dravivo.webui.pages.grids.columngrid.ColumnGridInformation
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.jdk.CollectionConverters._

class PageInformationTest {
  /**
   * Puts n, zero-padded to twelve digits, into the last UUID group, e.g. 201 gives
   * 00000000-0000-0000-0000-000000000201.
   */
  private def id(n: Int) = UUID.fromString(f"00000000-0000-0000-0000-$n%012d")

  @Test def columnGridColumnsPathsAndSchema(): Unit = {
    val grid = TestServer.shared.webUI.getPageInformation(id(201)).asInstanceOf[ColumnGridInformation]
    val columns = grid.getColumnInformationData.asScala
    assertEquals(Seq("Sales.Order/Number", "Sales.Order/Date", "Sales.Order/Amount", "Sales.Order/Sales.Order_Customer/Sales.Customer/Name"),
      columns.map(_.attributePath.path))
    // Only the Amount column has precision 2.
    assertEquals(Seq(0, 0, 2, 0), columns.map(_.precision))
    assertNotNull(columns(1).dateFormat)
    assertEquals("Sales.Order_Overview", grid.pageName)
    assertTrue(grid.isMultiSelect)
    assertEquals(ExportAction.ExportFormat.CSV, grid.getExportInformation(id(221)).exportFormat)

    val schema = grid.getRetrievalSchema
    // The order's own primitives sit at the top level. The customer's Name, reached over
    // Sales.Order_Customer, comes through a nested association schema instead.
    assertEquals(("Sales.Order", -1, Set("Number", "Date", "Amount")), (schema.getMetaObjectName, schema.getAssociationDepth, schema.getMetaPrimitiveNames.asScala.toSet))
    val customer = schema.getMetaAssociationSchemas.asScala.toSeq
    assertEquals(Seq("Sales.Order_Customer"), customer.map(_.getMetaAssociationName))
    assertEquals(Set("Name"), customer.head.getRetrievalSchema.getMetaPrimitiveNames.asScala.toSet)
  }

  @Test def dataViewPathsFromWidgetsNestedViewAndSnippet(): Unit = {
    val view = TestServer.shared.webUI.getPageInformation(id(301)).asInstanceOf[ViewInformation]
    val schema = view.getRetrievalSchema
    assertEquals(Set("Number", "Date", "Amount"), schema.getMetaPrimitiveNames.asScala.toSet)
    // Attributes used by widgets, a nested view and a snippet are merged into one schema per
    // association, here Name and Email for the customer.
    val customer = schema.getMetaAssociationSchemas.asScala.map(a => a.getMetaAssociationName -> a.getRetrievalSchema).toMap
    assertEquals(Set("Name", "Email"), customer("Sales.Order_Customer").getMetaPrimitiveNames.asScala.toSet)
    assertFalse(view.hasVirtualAttribute)
  }

  @Test def virtualAttributeFetchesWholeObjects(): Unit = {
    val grid = TestServer.shared.webUI.getPageInformation(id(101))
    assertTrue(grid.hasVirtualAttribute)
    val schema = grid.getRetrievalSchema
    // Depth 0 with no primitive names is the shape of a schema that fetches whole objects.
    assertEquals((0, true), (schema.getAssociationDepth, schema.getMetaPrimitiveNames.isEmpty))
  }
}
