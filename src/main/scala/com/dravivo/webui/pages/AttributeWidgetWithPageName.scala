/*
 * Pairs a model element with a page name, both exposed as public fields.
 */
package com.dravivo.webui.pages

import com.dravivo.modelstorage

class AttributeWidgetWithPageName(val attributeWidget: modelstorage.ModelElement, val pageName: String)
