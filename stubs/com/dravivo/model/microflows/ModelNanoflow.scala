// Stand-in for the host's nanoflow model element (TEMPORARY: name and id only).
package com.dravivo.model.microflows

import java.util.UUID

class ModelNanoflow(nanoflowId: UUID, nanoflowName: String) {
  def id(): UUID = nanoflowId
  def name(): String = nanoflowName
}
