/*
 * Adds grid behaviour to a form model that supplies an entity name, a control bar and columns. It
 * reports whether any column is editable and builds an ordered map from client attribute paths to
 * query aggregate functions. Each aggregated column path is prefixed with the entity and rebuilt
 * step by step before its model aggregate value is mapped to the request enum. It also turns a
 * control bar export button, found by id, into export settings.
 */
package com.dravivo.webui.model.forms

import java.util.{List => JavaList, UUID}

import scala.collection.JavaConverters._
import scala.collection.immutable.ListMap
import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.AggregateFunction
import com.dravivo.webui.WebUIException
import com.dravivo.webui.export.ExportInformation
import com.dravivo.util.paths.AttributePath
import com.dravivo.webui.actions.client.ExportAction
import org.apache.commons.lang3.StringUtils
trait ModelColumnGridExtension {
  def getEntity: String
  def getControlBar: ModelGridControlBar
  def getColumns: JavaList[ModelGridColumn]

  def isEditable: Boolean = getColumns.asScala.exists(_.getEditable)

  /**
   * Columns set to NONE are skipped. If two columns resolve to the same client path, the later
   * column's function is the one kept.
   */
  def getColumnNamesWithAggregates(core: ICore): ListMap[String, AggregateFunction] = {
    getColumns.asScala
      .filter(_.getAggregateFunction != ModelAggregateFunction.NONE)
      .foldLeft(ListMap[String, AggregateFunction]()) { (map, column) =>
        map.updated(processPath(core, getEntity + "/" + column.getAttributePath).getClientPath(false), getAggregateFunction(column.getAggregateFunction))
      }
  }

  /**
   * An association counts as self-referencing when either end is a subclass of the other, in
   * either direction.
   */
  private def isSelfReference(core: ICore, metaAssociation: com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation): Boolean =
    core.isSubClassOf(metaAssociation.getChild(), metaAssociation.getParent()) || core.isSubClassOf(metaAssociation.getParent(), metaAssociation.getChild())

  // Rebuilds the path step by step, marking self-referencing associations as reversed
  private def processPath(core: ICore, path: String): AttributePath = {
    // For a path such as "Order/Order_Customer/Customer/Name", this keeps "Name" and rebuilds
    // everything before it.
    val qualifiedAttribute = StringUtils.substringAfterLast(path, "/")
    val metaObjectPath = new AttributePath(path).getMetaObjectPath

    val transformedPath = metaObjectPath.getSteps.asScala
      .foldLeft(metaObjectPath.getStartMetaObjectName) { (z, step) =>
        val metaAssociation = core.getMetaAssociation(step.getAssociationName)
        // The marker is appended to the association name, giving for example
        // "Order_Customer[reversed()]".
        val reversed = if (isSelfReference(core, metaAssociation)) "[reversed()]" else ""
        z + "/" + step.getAssociationName + reversed + "/" + step.getMetaObjectName
      }

    new AttributePath(transformedPath + "/" + qualifiedAttribute)
  }

  private def getAggregateFunction(aggregateFunction: ModelAggregateFunction): AggregateFunction = {
    aggregateFunction match {
      case ModelAggregateFunction.AVERAGE => AggregateFunction.AVG
      case ModelAggregateFunction.COUNT => AggregateFunction.COUNT
      case ModelAggregateFunction.MAXIMUM => AggregateFunction.MAX
      case ModelAggregateFunction.MINIMUM => AggregateFunction.MIN
      case ModelAggregateFunction.SUM => AggregateFunction.SUM
      // NONE is filtered out by the caller, so this branch is reached only for values that have no
      // mapping.
      case aggregateFunction => throw new WebUIException("Unsupported aggregate function '" + aggregateFunction + "'")
    }
  }

  def getExportInformation(buttonId: UUID): ExportInformation = {
    // `.get` throws when no item has this id, and the match throws when the item is neither export
    // button type.
    this.getControlBar.getItems.asScala.find(btn => btn.getId == buttonId).map({
      case item: ModelDataGridExportToCSVButton => new ExportInformation(
        ExportAction.ExportFormat.CSV,
        item.getMaxNumberOfRows,
        false,
        item.getDecimalSeparator,
        item.getGroupSeparator,
        item.getDelimiter,
        item.getGenerateExcelHint,
        item.getUseGridDateFormat)
      // Excel exports pass empty separator and delimiter strings and no Excel hint, and always set
      // the final flag to true.
      case item: ModelDataGridExportToExcelButton => new ExportInformation(
        ExportAction.ExportFormat.EXCEL,
        item.getMaxNumberOfRows,
        item.getUseExcelDateType,
        "",
        "",
        "",
        false,
        true)
    }).get
  }
}
