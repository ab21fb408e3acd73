/*
 * A Feedback bound to the given context whose only job is to carry the SHOW_NAVIGATOR type.
 */
package com.dravivo.webui.feedback

import com.dravivo.systemwideinterfaces.core.{Feedback, IContext, IFeedback}

class ShowNavigationTreeFeedback(context: IContext) extends Feedback(context) {
  feedbackType = IFeedback.Type.SHOW_NAVIGATOR
}
