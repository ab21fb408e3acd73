/*
 * A native layout element: a ModelFormBase with its id and container passed straight through,
 * adding nothing of its own.
 */
package com.dravivo.nativeui.model.nativepages

import java.util.UUID

import com.dravivo.modelstorage.ModelElement
import com.dravivo.webui.model.forms.ModelFormBase

class ModelNativeLayout(id: UUID, container: ModelElement) extends ModelFormBase(id, container) {}
