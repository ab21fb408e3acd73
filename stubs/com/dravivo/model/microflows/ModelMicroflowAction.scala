// Stand-in for the host's model: the base of an activity inside a microflow.
package com.dravivo.model.microflows

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl}

abstract class ModelMicroflowAction(id: UUID, container: ModelElement) extends ModelElementImpl(id, container)
