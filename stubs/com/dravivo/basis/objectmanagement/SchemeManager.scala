// Stand-in for the host's scheme manager: new object instances of an entity, in a context's state.
package com.dravivo.basis.objectmanagement

import scala.jdk.CollectionConverters._

import com.dravivo.basis.action.Context
import com.dravivo.basis.component.InternalCore
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

class SchemeManager(val core: InternalCore) {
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

  /**
   * The object of a data table row: its id and the row's values as its values; an association column that holds the
   * data table of the associated rows gives the association's value that the table keeps, else their ids. An object
   * whose row lacks a stored member is partial (the members the row lacks stay empty).
   */
  def getInstance(context: IContext, row: com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow): DravivoObject = {
    val id = row.getValue(context, "ID").asInstanceOf[com.dravivo.systemwideinterfaces.core.IDravivoIdentifier]
    val obj = new DravivoObject(core.component, core.getMetaObject(id.getObjectType))
    obj.setId(id)
    obj.members.forEach { (name, member) =>
      val index = row.getColumnIndex(name)
      if (index >= 0) member.asInstanceOf[DravivoObjectMember[AnyRef]].setInitialValue(row.getValue(context, index) match {
        case table: com.dravivo.basis.connectionbus.data.DataTable if table.associationValue.isDefined => table.associationValue.get
        case table: com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable =>
          val ids = table.getRows.asScala.map(_.getValue(context, "ID"))
          if (member.isInstanceOf[com.dravivo.core.objectmanagement.member.DravivoObjectReferenceSet]) ids.asJava else ids.headOption.orNull
        case value => value
      })
    }
    obj.isNew = false
    obj.isPartial = (core.objectStore.storedPrimitives(obj.getMetaObject).map(_.getName) ++
      obj.getMetaObject.getMetaAssociationsParent.asScala.map(_.getName)).exists(row.getColumnIndex(_) < 0)
    obj
  }

  /** The stand-in's access rules have no XPath constraints, so an object's access rules never change after a commit. */
  def refreshObjectAccessRulesWithXpathConstraints(context: IContext, objects: Seq[IDravivoObject]): Unit = ()
}
