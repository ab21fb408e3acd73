// Stand-in for the host's scheme manager (object instances from retrieved rows).
package com.dravivo.basis.objectmanagement

import com.dravivo.basis.component.InternalCore

class SchemeManager(core: InternalCore) {
  /** The stand-in's access rules have no XPath constraints, so an object's access rules never change after a commit. */
  def refreshObjectAccessRulesWithXpathConstraints(context: com.dravivo.systemwideinterfaces.core.IContext,
                                                   objects: Seq[com.dravivo.systemwideinterfaces.core.IDravivoObject]): Unit = ()
}
