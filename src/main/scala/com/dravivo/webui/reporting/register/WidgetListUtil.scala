/*
 * Converts a widget's child widgets from a Scala collection into a java.util.List view, for Java
 * callers.
 */
package com.dravivo.webui.reporting.register

import java.util
import com.dravivo.webui.model.forms.ModelWidget
import scala.collection.JavaConverters._

 object WidgetListUtil {
   def convert(widget : ModelWidget) : util.List[ModelWidget] = {
     return widget.getChildWidgets.asJava;}}
