// Stand-in for the host's model storage: marks a field (or a case-class parameter) that the model store fills from
// the model property `name`. `elementType` is the element class of a list, `isPointer` marks a reference by id to
// another element of the model.
package com.dravivo.modelstorage

class ModelProperty(name: String, elementType: Class[_] = classOf[Object], isPointer: Boolean = false)
  extends scala.annotation.StaticAnnotation
