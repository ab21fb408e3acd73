// Stand-in for the host's microflow engine: what activities read from a microflow's variables.
package com.dravivo.modules.microflowengine.actions

import scala.jdk.CollectionConverters._

import com.dravivo.modules.microflowengine.microflow.Scope
import com.dravivo.systemwideinterfaces.core.IDravivoObject

object MicroflowAction {
  /** The objects of a variable holding one object or a list of them; none for an empty variable. */
  def getObjectList(scope: Scope, variableName: String): Seq[IDravivoObject] = scope.get(variableName) match {
    case Some(o: IDravivoObject) => Seq(o)
    case Some(l: java.util.List[_]) => l.asScala.collect { case o: IDravivoObject => o }.toSeq
    case Some(l: Iterable[_]) => l.collect { case o: IDravivoObject => o }.toSeq
    case _ => Nil
  }
}
