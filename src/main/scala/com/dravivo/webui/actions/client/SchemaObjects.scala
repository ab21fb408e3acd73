/*
 * Immutable holder for optional data rows, optional objects and the optional retrieval schema
 * used; each field may be None independently.
 */
package com.dravivo.webui.actions.client

import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.IDravivoObject

class SchemaObjects(
                     val rows: Option[List[_ <: IDataRow]],
                     val objects: Option[List[IDravivoObject]],
                     val generationSchema: Option[IRetrievalSchema]
                   )
