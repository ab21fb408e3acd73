/*
 * Abstract grid widget over an entity data source. It holds its control bar, selection mode and
 * page row count as model properties, and it derives the entity it shows from the data source.
 */
package com.dravivo.webui.model.forms

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

import com.dravivo.util.paths.MetaObjectPath

abstract class ModelGrid(id: UUID, container: ModelElement) extends ModelEntityWidget(id, container) with ModelGridExtension {
  @ModelProperty(name = "ControlBar")
  protected var controlBar: ModelGridControlBar = _
  @ModelProperty(name = "SelectionMode")
  protected var selectionMode: ModelGridSelectionMode = ModelGridSelectionMode.SINGLE
  @ModelProperty(name = "NumberOfRows")
  protected var numberOfRows: Int = 20

  def this(container: ModelElement) = this(null, container)

  def getControlBar: ModelGridControlBar = controlBar
  def getSelectionMode: ModelGridSelectionMode = selectionMode
  def getNumberOfRows: Int = numberOfRows

  /** The entity the grid shows: the end of its data source entity path. */
  def getEntity: String = getDataSource match {
    // Only association sources yield an entity, namely the last meta object name of the path. Any
    // other source kind, or a null source (which matches no type pattern), falls through to null.
    case source: ModelAssociationSource => new MetaObjectPath(source.getEntityPath).getEndMetaObjectName
    case _ => null
  }
}
