// Stand-in for the host's model: the base of one part of the project settings.
package com.dravivo.model.settings

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl}

abstract class ModelProjectSettingsPart(id: UUID, container: ModelElement) extends ModelElementImpl(id, container)
