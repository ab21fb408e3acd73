// Stand-in for the host's model: a translatable text. Its id (as a string) is the text key under which the model
// store keeps its translations.
package com.dravivo.model.texts

import java.util.UUID

import com.dravivo.modelstorage.{LazyContainer, ModelElement}

class ModelText(val id: UUID, container: LazyContainer, translations: Map[String, String]) extends ModelElement
