package com.dravivo.webui;

import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.UserAction;
import com.dravivo.webui.feedback.CloseCallerFeedback;
import com.dravivo.webui.feedback.LoginFeedback;
import com.dravivo.webui.feedback.OpenFormFeedback;
import com.dravivo.webui.feedback.RefreshClassFeedback;
import com.dravivo.webui.feedback.RefreshObjectFeedback;
import com.dravivo.webui.feedback.RefreshObjectListFeedback;
import com.dravivo.webui.feedback.TextMessageFeedback;

import java.util.List;

/**
 * The custom java action class is an extension on the {@link UserAction} that adds methods for feedback handling. This class is designed to be used as the basis for <code>JavaActions</code>
 * that need to show visual feedback to the user.
 * 
 */

public abstract class CustomJavaAction<R> extends UserAction<R>
{

  public CustomJavaAction(IContext context)
  {
    super(context);
  }

  /**
   * Adds a message to the feedback of the current rest request. Do not use for java actions.
   * 
   * 
   * @param messageType
   *          type of the message.
   * @param messageBody
   *          The body of the message.
   * @param signOut
   *          A boolean flag whether the message is blocking and that the user should be signed out.
   */
  @Deprecated
  public void addTextMessageFeedback(IFeedback.MessageType messageType, String messageBody, boolean signOut)
  {
    TextMessageFeedback feedback = new TextMessageFeedback(getContext().clone());
    feedback.setMessageType(messageType);
    feedback.setMessageContent(messageBody);
    feedback.setBlocking(signOut);
    getContext().addFeedback(feedback);
  }

  /**
   * Adds a refresh object feedback to the context.
   * 
   * 
   * @param objGuid
   *          Guid of the object that requires a refresh.
   */
  @Deprecated
  public void addRefreshObjectFeedback(IDravivoIdentifier objGuid)
  {
    RefreshObjectFeedback feedback = new RefreshObjectFeedback(getContext().clone());
    feedback.setObjectGuid(String.valueOf(objGuid.toLong()));
    getContext().addFeedback(feedback);
  }

  /**
   * Adds a refresh object list feedback to the context.
   * 
   * 
   * @param objGuidList
   *          list of objects guid's that require a refresh.
   */
  @Deprecated
  public void addRefreshObjectListFeedback(List<IDravivoIdentifier> objGuidList)
  {
    RefreshObjectListFeedback feedback = new RefreshObjectListFeedback(getContext().clone());
    feedback.setObjectGuidList(objGuidList);
    getContext().addFeedback(feedback);
  }

  /**
   * Adds a refresh class feedback to the context.
   * 
   * 
   * @param objClass
   *          full class name of the entity that needs refresh.
   */
  @Deprecated
  public void addRefreshClass(String objClass)
  {
    RefreshClassFeedback feedback = new RefreshClassFeedback(getContext().clone());
    feedback.setObjectClass(objClass);
    getContext().addFeedback(feedback);
  }

  /**
   * Adds an open form action to the context feedback.
   * 
   * 
   * @param formName
   *          The name of the form to open.
   * @param formTarget
   *          The target where the form needs to be opened in.
   */
  @Deprecated
  public void addOpenFormFeedback(String formName, IFeedback.FormTarget formTarget)
  {
    addOpenFormFeedback(formName, formTarget, null, null);
  }

  /**
   * Adds an open form action to the context feedback,. the provided object is expected to always be 0 or 1 object.
   * <p>
   * The object provided will be tried to be "forwarded" to the next page, meaning the object will be attached to the context of the next feedback.
   * 
   * @param formName
   *          The name of the form to open.
   * @param formTarget
   *          The target where the form needs to be opened in.
   * @param contextObjectGuid
   *          the IDravivoIdentifier to attach to the feedback.
   */
  @Deprecated
  public void addOpenFormFeedback(String formName, IFeedback.FormTarget formTarget, IDravivoIdentifier contextObjectGuid, List<IDravivoIdentifier> contextListGuids)
  {
    OpenFormFeedback feedback = new OpenFormFeedback(getClonedContext(contextObjectGuid, contextListGuids), formName, formTarget, contextObjectGuid, null, null, null, null);

    getContext().addFeedback(feedback);
  }

  /**
   * Adds an open form action to the context feedback. This form will be opened in the provided region.
   * 
   * @param formName
   *          The name of the form to open.
   * @param region
   *          The region where the form needs to be opened in.
   * @param formTarget
   *          The target where the form needs to be opened in.
   */
  @Deprecated
  public void addOpenFormFeedback(String formName, String region, IFeedback.FormTarget formTarget)
  {
    addOpenFormFeedback(formName, region, formTarget, null, null);
  }

  /**
   * Adds an open form action to the context feedback. This form will be opened in the provided region.
   * <p>
   * The object provided will be tried to be "forwarded" to the next page, meaning the object will be attached to the context of the next feedback.
   * 
   * @param formName
   *          The name of the form to open.
   * @param region
   *          The region where the form needs to be opened in.
   * @param formTarget
   *          The target where the form needs to be opened in.
   * @param contextObjectGuid
   *          the IDravivoIdentifier to attach to the feedback.
   */
  @Deprecated
  public void addOpenFormFeedback(String formName, String region, IFeedback.FormTarget formTarget, IDravivoIdentifier contextObjectGuid, List<IDravivoIdentifier> contextListGuids)
  {
    OpenFormFeedback feedback = new OpenFormFeedback(getClonedContext(contextObjectGuid, contextListGuids), formName, formTarget, contextObjectGuid, region, null, null, null);
    getContext().addFeedback(feedback);
  }

  /**
   * Adds an open form action to the context feedback. This form will be opened in the provided region.
   * 
   * @param formName
   *          The name of the form to open.
   * @param region
   *          The region where the form needs to be opened in.
   * @param formTarget
   *          The target where the form needs to be opened in.
   * @param modal
   *          A boolean flag whether the form needs to be shown modally.
   * @param width
   *          The width of the modal dialog in pixels.
   * @param height
   *          The height of the modal dialog in pixels.
   */
  @Deprecated
  public void addOpenFormFeedback(String formName, String region, IFeedback.FormTarget formTarget, boolean modal, int width, int height)
  {
    addOpenFormFeedback(formName, region, formTarget, modal, width, height, null, null);
  }

  /**
   * Adds an open form action to the context feedback. This form will be opened modally.
   * <p>
   * The object provided will be tried to be "forwarded" to the next page, meaning the object will be attached to the context of the next feedback.
   * 
   * @param formName
   *          The name of the form to open.
   * @param formTarget
   *          The target where the form needs to be opened in.
   * @param modal
   *          A boolean flag whether the form needs to be shown modally.
   * @param width
   *          The width of the modal dialog in pixels.
   * @param height
   *          The height of the modal dialog in pixels.
   */
  @Deprecated
  public void addOpenFormFeedback(String formName, IFeedback.FormTarget formTarget, boolean modal, int width, int height)
  {
    addOpenFormFeedback(formName, formTarget, modal, width, height, null, null);
  }

  /**
   * Adds an open form action to the context feedback. This form will be opened modally.
   * <p>
   * The object provided will be tried to be "forwarded" to the next page, meaning the object will be attached to the context of the next feedback.
   * 
   * @param formName
   *          The name of the form to open.
   * @param formTarget
   *          The target where the form needs to be opened in.
   * @param modal
   *          A boolean flag whether the form needs to be shown modally.
   * @param width
   *          The width of the modal dialog in pixels.
   * @param height
   *          The height of the modal dialog in pixels.
   * @param contextObjectGuid
   *          the IDravivoIdentifier to attach to the feedback.
   */
  @Deprecated
  public void addOpenFormFeedback(String formName, IFeedback.FormTarget formTarget, boolean modal, int width, int height, IDravivoIdentifier contextObjectGuid, List<IDravivoIdentifier> contextListGuids)
  {
    OpenFormFeedback feedback = new OpenFormFeedback(getClonedContext(contextObjectGuid, contextListGuids), formName, formTarget, contextObjectGuid, null, width, height, modal);

    getContext().addFeedback(feedback);
  }

  /**
   * Adds an open form action to the context feedback. This form will be opened modally in the provided region.
   * <p>
   * The object provided will be tried to be "forwarded" to the next page, meaning the object will be attached to the context of the next feedback.
   * 
   * @param formName
   *          The name of the form to open.
   * @param region
   *          The region where the form needs to be opened in.
   * @param formTarget
   *          The target where the form needs to be opened in.
   * @param modal
   *          A boolean flag whether the form needs to be shown modally.
   * @param width
   *          The width of the modal dialog in pixels.
   * @param height
   *          The height of the modal dialog in pixels.
   */
  @Deprecated
  public void addOpenFormFeedback(String formName, String region, IFeedback.FormTarget formTarget, boolean modal, int width, int height, IDravivoIdentifier contextObjectGuid, List<IDravivoIdentifier> contextListGuids)
  {
    OpenFormFeedback feedback = new OpenFormFeedback(getClonedContext(contextObjectGuid, contextListGuids), formName, formTarget, contextObjectGuid, region, width, height, modal);
    getContext().addFeedback(feedback);
  }

  /**
   * Adds a Login feedback to the context.
   */
  @Deprecated
  public void addLoginFeedback()
  {
    LoginFeedback feedback = new LoginFeedback(getContext());
    getContext().addFeedback(feedback);
  }

  /**
   * Adds a Close caller feedback to the context.
   */
  @Deprecated
  public void addCloseCallerFeedback()
  {
    CloseCallerFeedback feedback = new CloseCallerFeedback(getContext().clone());
    getContext().addFeedback(feedback);
  }

}
