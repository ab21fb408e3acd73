/*
 * Immutable value object that fixes, at construction, how a page opens: its name, target, optional
 * title override and translation key, resizability and pixel size.
 */
package com.dravivo.webui.actions.microflow

import com.dravivo.systemwideinterfaces.core.IFeedback

class PageSettings(val pageName : String,
                   val pageTarget : IFeedback.FormTarget,
                   val overrideTitle : Boolean,
                   val i18nTitleKey : String,
                   val isResizable : Boolean,
                   val width : Int,
                   val height : Int) {

  /**
   * The text is labelled FormSettings and leaves out pageTarget, so two instances with different
   * targets print the same.
   */
  override def toString(): String = s"FormSettings::<page name: $pageName, should override title: $overrideTitle, title key: $i18nTitleKey, is resizable: $isResizable, width: $width, height: $height"
}
