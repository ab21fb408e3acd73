package com.dravivo.webui.actions

import java.util

import com.dravivo.core.internal.ICore
import com.dravivo.modules.microflowengine.microflowstructure.MicroflowStructureInputParameter
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}

import scala.collection.JavaConverters.asScalaBufferConverter

/**
  * Util to guess suitable microflow input parameters for a list of untyped values.
  */
object LegacyParamsUtil {
  def guessMicroflowParams(core: ICore, context: IContext, inputParameters: List[MicroflowStructureInputParameter], params: List[Object]): Map[String, Object] = {
    // Strategy:
    // for each value, we find the suitable params: the ones with correct type and that aren't yet set.
    // all of those params get that value.

    def applyParam(boundParameters: Map[String, Object], param: Object): Map[String, Object] = {
      val matchingParams = findMatchingParams(context, core, param, inputParameters)
      val paramsToSet = matchingParams filterNot (p => boundParameters contains p.getName)
      boundParameters ++ (paramsToSet map (_.getName -> param))
    }
    // Values are applied in order, so a parameter bound by an earlier value keeps it, and one
    // value may bind several parameters. No values gives an empty map.
    params.foldLeft(Map.empty[String, Object])(applyParam)
  }

  private def findMatchingParams(context: IContext, core: ICore, paramValue: Object, inputParameters: List[MicroflowStructureInputParameter]): List[MicroflowStructureInputParameter] = {
    def retrieveType(id: IDravivoIdentifier) =
      Option(core.retrieveId(context, id)) map (_.getType)

    def isSuitable(param: MicroflowStructureInputParameter) = {
      paramValue match {
        case list: util.List[_] => canSetListParam(core, param, list)
        case obj: IDravivoObject => canSetEntityParam(core, param, obj.getType)
        // An identifier that retrieves to null matches no parameter.
        case id: IDravivoIdentifier => retrieveType(id).exists(canSetEntityParam(core, param, _))
        // Values of any other kind, such as primitives, never bind a parameter.
        case _ => false
      }
    }

    inputParameters filter isSuitable
  }

  private def canSetEntityParam(core: ICore, param: MicroflowStructureInputParameter, entityName: String): Boolean = {
    val expectedDataType = core.createDataType(param.getType)

    val hasExpectedType = core.isSubClassOf(expectedDataType.getObjectType, entityName)
    // Single objects fit only non-list parameters; lists are matched by canSetListParam.
    val expectsSingleObject = ! expectedDataType.isList

    expectsSingleObject && hasExpectedType
  }

  private def canSetListParam(core: ICore, param: MicroflowStructureInputParameter, list: util.List[_]): Boolean = {
    val expectedDataType = core.createDataType(param.getType)

    val hasExpectedType = (o: IDravivoObject) => core.isSubClassOf(expectedDataType.getObjectType, o.getType)
    // elements that aren't Dravivo objects are ignored
    def haveAllElementsExpectedType = list.asScala.collect { case o: IDravivoObject => o }.forall(hasExpectedType)
    // An empty list, or one holding no Dravivo objects, passes the element check and so matches
    // every list parameter.
    expectedDataType.isList() && haveAllElementsExpectedType
  }
}
