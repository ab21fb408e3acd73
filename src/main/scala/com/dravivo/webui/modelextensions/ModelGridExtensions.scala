/*
 * Adds implicit helper methods to grid form models. For a grid, it reports whether the selection
 * mode lets the user pick several rows, and whether a named microflow on an action button expects
 * a list argument. For a column grid, it reports whether any column is editable. It also builds an
 * ordered map from each aggregated column's client path to a connection-bus aggregate function.
 * Before a path becomes a client path, association steps whose two ends are in a subclass relation
 * are marked as reversed.
 */
package com.dravivo.webui.modelextensions

import com.dravivo.basis.connectionbus.requests.AggregateFunction
import com.dravivo.core.ICore
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation
import com.dravivo.util.paths.AttributePath
import com.dravivo.webui.WebUIException
import com.dravivo.webui.model.forms._
import org.apache.commons.lang3.StringUtils

import scala.collection.JavaConverters._
import scala.collection.immutable.ListMap
import scala.language.postfixOps

object ModelGridExtensions {

  implicit class ModelGridExtension(modelGrid: ModelGrid) {
    import ModelGridSelectionMode._

    def isMultiSelect: Boolean = modelGrid.getSelectionMode match {
      case MULTI | SIMPLEMULTI => true
      case _                   => false
    }

    /**
     * Only the first action button whose microflow settings name this microflow is consulted; if
     * no button matches, the result is false.
     */
    def doesExpectListArgument(microflowName: String): Boolean = {
      modelGrid.getControlBar.getItems.asScala
        .collect { case x: ModelGridActionButton => x.getAction }
        .collect { case x: ModelMicroflowClientAction => x.getMicroflowSettings }
        .find(_.getMicroflow == microflowName)
        .exists(_.getExpectListArgument)
    }

  }

  implicit class ModelColumnGridExtension(modelColumnGrid: ModelColumnGrid) {

    def isEditable: Boolean = modelColumnGrid.getColumns.asScala.exists(_.getEditable)

    def getColumnNamesWithAggregates(core: ICore): ListMap[String, AggregateFunction] = {
      // Columns without an aggregate are skipped. ListMap keeps the column order, and two columns
      // that resolve to the same client path leave one entry holding the later function.
      modelColumnGrid.getColumns.asScala.filter(_.getAggregateFunction != ModelAggregateFunction.NONE).foldLeft(ListMap.empty[String, AggregateFunction]) {
        case (map, column) =>
          map.updated(processPath(core, s"${modelColumnGrid.getEntity}/${column.getAttributePath}").getClientPath(false),
            getAggregateFunction(column.getAggregateFunction))
      }
    }

    /**
     * True when either end of the association is a subclass of the other, so the check runs in
     * both directions.
     */
    private def isSelfReference(core: ICore, metaAssociation: IMetaAssociation): Boolean =
      core.isSubClassOf(metaAssociation.getChild, metaAssociation.getParent) ||
        core.isSubClassOf(metaAssociation.getParent, metaAssociation.getChild)

    private def processPath(core: ICore, path: String): AttributePath = {
      // The attribute name is the text after the last slash; it is set aside here and appended
      // again after the object path is rebuilt.
      val qualifiedAttribute = StringUtils substringAfterLast(path, "/")
      val metaObjectPath = new AttributePath(path).getMetaObjectPath

      // Self-referencing associations are marked as reversed in the rebuilt path
      val transformedPath = metaObjectPath.getSteps.asScala.foldLeft(metaObjectPath.getStartMetaObjectName) {
        (z, step) =>
          val metaAssociation = core getMetaAssociation (step getAssociationName)
          val reversed = if (isSelfReference(core, metaAssociation)) "[reversed()]" else ""
          // Example: start object A with step Assoc to B, where Assoc is self-referencing, gives
          // "A/Assoc[reversed()]/B"; other steps are rebuilt without the marker.
          s"$z/${step.getAssociationName}$reversed/${step.getMetaObjectName}"
      }

      new AttributePath(s"$transformedPath/$qualifiedAttribute")
    }
    
    private def getAggregateFunction(aggregateFunction: ModelAggregateFunction): AggregateFunction = aggregateFunction match {
      case ModelAggregateFunction.AVERAGE => AggregateFunction.AVG
      case ModelAggregateFunction.COUNT => AggregateFunction.COUNT
      case ModelAggregateFunction.MAXIMUM => AggregateFunction.MAX
      case ModelAggregateFunction.MINIMUM => AggregateFunction.MIN
      case ModelAggregateFunction.SUM => AggregateFunction.SUM
      // NONE would also land here, which is why getColumnNamesWithAggregates filters it out before
      // calling.
      case _ => throw new WebUIException(s"Unsupported aggregate function '$aggregateFunction'")
    }
    
  }
}
