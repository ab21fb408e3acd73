/*
 * Holds three optional, immutable values (data rows, IDravivoObject instances and a
 * RetrievalSchema) in one object with no behaviour.
 */
package com.dravivo.webui.schemas

import scala.collection.JavaConversions._

import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.basis.connectionbus.data.DataRow
import com.dravivo.basis.connectionbus.requests.RetrievalSchema

/**
 * Any field may be None, and rows accepts a list of any DataRow subtype.
 */
class SchemaObjects(val rows: Option[List[_ <: DataRow]], val objects: Option[List[IDravivoObject]], val generationSchema: Option[RetrievalSchema] ) {

}
