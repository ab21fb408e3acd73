// Stand-in for the host's scheme manager: new object instances of an entity, in a context's state.
package com.dravivo.basis.objectmanagement

import com.dravivo.basis.action.Context
import com.dravivo.basis.component.InternalCore
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

class SchemeManager(core: InternalCore) {
  /** A blank instance of the entity (no id yet), kept in the context's state once it gets one. */
  def getInstance(context: IContext, entity: String): DravivoObject = {
    val obj = new DravivoObject(core.component, core.getMetaObject(entity)) {
      override def setId(newId: com.dravivo.systemwideinterfaces.core.IDravivoIdentifier): Unit = {
        super.setId(newId)
        context match { case c: Context => c.internalState.objects.put(newId.toLong, this); case _ => }
      }
    }
    obj
  }

  /** The stand-in's access rules have no XPath constraints, so an object's access rules never change after a commit. */
  def refreshObjectAccessRulesWithXpathConstraints(context: IContext, objects: Seq[IDravivoObject]): Unit = ()
}
