// PLACEHOLDER for this branch only, not a host stand-in: the program's own class com.dravivo.webui.internal.WebUI is
// written on another branch. This file holds just its model part (the members below are pasted into that WebUI at
// the merge, the same text as /work/team/webui-model-part.scala) so that the page code compiles and can be tested
// here. Delete this file at the merge.
package com.dravivo.webui.internal

import java.util.UUID

import com.dravivo.basis.component.{InternalCore, LocalComponent}
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.webui.WebUIException
import com.dravivo.webui.model.forms.{ModelColumnGrid, ModelFormBase, ModelGrid, ModelPage, ModelRetrievalQuery, ModelRetrievalSchema, ModelWidget}
import com.dravivo.webui.model.navigation.ModelNavigationDocument
import com.dravivo.webui.pages.{AttributeWidgetWithPageNameCollector, PageInformation, PageInformationMapGenerator, SchemaCollector, WidgetSchema}
import com.dravivo.webui.routing.PagesRouter
import com.dravivo.webui.schemas.{DataViewSchema, GridSchema}

import scala.collection.mutable

class WebUI(component: LocalComponent) {
  private val core: InternalCore = component.core
  private val modelStore: ProjectModelStore = core.getModelStore
  private object logger { def info(message: String): Unit = System.err.println("WebUI: " + message) }
  def getModelStore: ProjectModelStore = modelStore

  // ---- model part (BEGIN) ----
  private val widgetModules = mutable.LinkedHashSet.empty[String]
  private val pages: Seq[ModelFormBase] = modelStore.getAllOfType(classOf[ModelFormBase])
  private val pagesByName: Map[String, ModelFormBase] = pages.map(page => page.getQualifiedName -> page).toMap
  private val grids: Map[UUID, ModelGrid] = modelStore.getAllOfType(classOf[ModelGrid]).map(grid => grid.getId -> grid).toMap
  private val modelSchemas: Seq[ModelRetrievalSchema] = modelStore.getAllOfType(classOf[ModelRetrievalSchema])
  private val retrievalQueries: Map[String, ModelRetrievalQuery] =
    modelStore.getAllOfType(classOf[ModelRetrievalQuery]).map(query => query.getQueryId -> query).toMap
  private val pageInformation: Map[UUID, PageInformation] =
    PageInformationMapGenerator.generate(this, core, new AttributeWidgetWithPageNameCollector(this).collect(pages))
  private val widgetSchemas: Map[UUID, WidgetSchema] = SchemaCollector.collect(modelSchemas, core)
  private val gridSchemas: Map[UUID, GridSchema] = grids.values.collect { case grid: ModelColumnGrid => grid.getId -> GridSchema(grid, core) }.toMap
  private val dataViewSchemas: Map[UUID, DataViewSchema] = modelSchemas.map(schema => schema.getId -> new DataViewSchema(schema, core)).toMap
  private val pagesRouter = new PagesRouter(component, pages.collect { case page: ModelPage => page }.toBuffer)
  logger.info(s"Read ${pages.size} pages and snippets with ${modelStore.getAllOfType(classOf[ModelWidget]).size} widgets: " +
    s"page information for ${pageInformation.size} widgets, ${widgetSchemas.size} widget schemas, ${gridSchemas.size} grid schemas, " +
    s"${retrievalQueries.size} retrieval queries, ${widgetModules.size} custom widget modules")

  private def find[K, V](kind: String, map: Map[K, V], key: K): V = map.getOrElse(key, throw new WebUIException(s"Unknown $kind '$key'"))

  /** A page or snippet by qualified name ("Module.Page"). */
  def getPage(name: String): ModelFormBase = find("page", pagesByName, name)
  def getPages: Seq[ModelFormBase] = pages
  def getPagesRouter: PagesRouter = pagesRouter
  def addWidgetModule(widgetId: String): Unit = widgetModules += widgetId
  def getWidgetModules: Set[String] = widgetModules.toSet
  /** Page information of a data view, list view, grid, drop-down reference selector or reference search field. */
  def getPageInformation(widgetId: UUID): PageInformation = find("widget", pageInformation, widgetId)
  def getSchema(schemaId: UUID): WidgetSchema = find("schema", widgetSchemas, schemaId)
  def getGrid(gridId: UUID): ModelGrid = find("grid", grids, gridId)
  def getGridSchema(gridId: UUID): GridSchema = find("grid", gridSchemas, gridId)
  def getDataViewSchema(schemaId: UUID): DataViewSchema = find("schema", dataViewSchemas, schemaId)
  def getRetrievalQuery(queryId: String): ModelRetrievalQuery = find("retrieval query", retrievalQueries, queryId)
  def getNavigation: ModelNavigationDocument = modelStore.getNavigationDocument.asInstanceOf[ModelNavigationDocument]
  // ---- model part (END) ----
}
