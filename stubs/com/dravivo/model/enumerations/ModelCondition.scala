// Stand-in for the host's model: one condition of a conditional visibility or editability setting: the attribute
// value that makes the widget visible or editable.
package com.dravivo.model.enumerations

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl}

class ModelCondition(id: UUID, container: ModelElement) extends ModelElementImpl(id, container)
