package com.dravivo.webui.model.menus

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.{util => J}

/**
 * Model element whose only content is an ordered list of menu items.
 */
class ModelMenuItemCollection(id: J.UUID, container: ModelElement) extends ModelElementImpl(id, container) {

    /**
     * Registered as the model property "Items" with element type ModelMenuItem; protected, so
     * subclasses can change the same list that getItems hands out read-only.
     */
    @ModelProperty(name = "Items", elementType = classOf[ModelMenuItem])
    protected var items: J.List[ModelMenuItem] = new J.ArrayList[ModelMenuItem]

    def this(container: ModelElement) = {
      this(null, container)
    }

    /**
     * Callers get a read-only view; changing the list through it throws
     * UnsupportedOperationException.
     */
    def getItems: J.List[ModelMenuItem] = J.Collections.unmodifiableList(items)
}
