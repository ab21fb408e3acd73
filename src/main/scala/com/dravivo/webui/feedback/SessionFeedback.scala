package com.dravivo.webui.feedback

import com.dravivo.systemwideinterfaces.core.IFeedback

/**
 * Tells the client to show its login page.
 */
class LoginFeedback extends Feedback {
  feedbackType = IFeedback.Type.LOGIN
}

/**
 * Tells the client that its user logged out.
 */
class LogoutFeedback extends Feedback {
  feedbackType = IFeedback.Type.LOGOUT
}

/**
 * Tells the client to close the page that called the action.
 */
class CloseCallerFeedback extends Feedback {
  feedbackType = IFeedback.Type.CLOSE
  targetType = IFeedback.TargetType.FORM
}
