/*
 * Gathers the feedback and data validations an action left in its context and serializes them
 * after the result. Individual object, object-list and class refresh items are merged into at most
 * one RefreshObjectListFeedback and one RefreshClassFeedback. Those merged items hold only
 * distinct entries the context has meta-data access to, and they are added after all other
 * feedback. CLOSE feedback is moved to the front, and the remaining items keep their original
 * order. The companion object's helpers supply the merged refresh lists to convertFeedback.
 */
package com.dravivo.webui.requesthandling.helpers

import com.dravivo.basis.action.Context
import com.dravivo.core.ICore
import com.dravivo.systemwideinterfaces.core.{IContext, IFeedback, IDravivoIdentifier}
import com.dravivo.webui.feedback.{FeedbackParamGetter, RefreshClassFeedback, RefreshObjectListFeedback}
import com.dravivo.webui.internal._
import com.dravivo.webui.jsonserialization.ResultSerializer

import scala.collection.JavaConverters._

object FeedbackHandling {

  /**
   * Object-list feedback contributes both its GUID strings and the ids of its objects. Duplicates
   * are removed as strings before identifiers are made. For example, two REFRESH_OBJECT items for
   * the same GUID yield one identifier. An identifier is kept only if the context has meta-data
   * access to its object type.
   */
  def getRefreshIdsFromContext(context: IContext, core: ICore): List[IDravivoIdentifier] =
    context.getFeedbackList.asScala.toList
      .flatMap(feedback =>
        feedback.getType match {
          case IFeedback.Type.REFRESH_OBJECT =>
            List(FeedbackParamGetter.getObjectGuid(feedback.getParams))
          case IFeedback.Type.REFRESH_OBJECT_LIST =>
            FeedbackParamGetter.getObjectGuids(feedback.getParams) ++ FeedbackParamGetter
              .getObjects(feedback.getParams)
              .map(_.getId().toString)
          case _ => Nil
        })
      .distinct
      .map(core.createDravivoIdentifier)
      .filter(id => core.getMetaObject(id.getObjectType).hasMetaDataAccess(context))

  def getRefreshClassNamesFromContext(context: IContext, core: ICore): List[String] = {
    context.getFeedbackList.asScala.toList
      .flatMap(feedback => {
        // Only REFRESH_CLASS items count here; class names are deduplicated, then filtered by
        // meta-data access like object ids.
        if (feedback.getType == IFeedback.Type.REFRESH_CLASS)
          FeedbackParamGetter.getObjectClasses(feedback.getParams)
        else
          Nil
      })
      .distinct
      .filter(core.getMetaObject(_).hasMetaDataAccess(context))
  }
}

/**
  * Handles IFeedback and DataValidation instances in context of an action.
  */
trait FeedbackHandling {

  protected val core: ICore
  protected val configuration: Configuration

  /**
    * Writes the data validations and the feedback of the context after the result.
    */
  def writeValidationsAndFeedback(context: Context, resultSerializer: ResultSerializer): Unit =
    processFeedback(context, resultSerializer)

  /**
    * Serializes the data validations and feedback of the context.
    */
  private[requesthandling] def processFeedback(context: Context, resultSerializer: ResultSerializer): Unit = {
    val logger = core.getLogger("Connector")

    val dataValidationList = context.getDataValidationList.asScala
    // Validations are written only when there are any, but feedback is always serialized, even if
    // the converted collection is empty.
    if (dataValidationList.nonEmpty)
      resultSerializer.serializeDataValidationList(logger, dataValidationList)

    val convertedFeedback = convertFeedback(context, core)
    resultSerializer.serializeFeedback(context, logger, convertedFeedback)
  }

  /**
    * Processes the feedback in order.
    *
    * Optimizes for some special cases.
    */
  private[requesthandling] def convertFeedback(context: Context, core: ICore): Traversable[IFeedback] = {
    // LinkedHashSet keeps insertion order and drops a feedback item already added.
    var orderedFeedbackSet = collection.mutable.LinkedHashSet[IFeedback]()

    val idsToRefresh = FeedbackHandling.getRefreshIdsFromContext(context, core)
    val classNamesToRefresh = FeedbackHandling.getRefreshClassNamesFromContext(context, core)

    // The warning counts the raw feedback list, before refresh items are merged.
    if (context.getFeedbackList.size > configuration.feedbackSizeWarningThreshold)
      core
        .getLogger("WebUI")
        .warn(s"Feedback size of ${context.getFeedbackList.size} " +
          s"exceeds threshold of ${configuration.feedbackSizeWarningThreshold} items " +
          s"which can result in severe performance problems.")

    for (feedback <- context.getFeedbackList.asScala) {
      feedback.getType match {
        case IFeedback.Type.REFRESH_OBJECT =>
        // these are collected into aggregated refresh feedback below
        case IFeedback.Type.REFRESH_OBJECT_LIST =>
        case IFeedback.Type.REFRESH_CLASS =>
        case IFeedback.Type.OPEN_FORM => orderedFeedbackSet += feedback
        case IFeedback.Type.CLOSE =>
          // Each CLOSE is put in front of everything gathered so far. For example, [A, CLOSE1, B,
          // CLOSE2] becomes {CLOSE2, CLOSE1, A, B}.
          orderedFeedbackSet = collection.mutable.LinkedHashSet(feedback) ++ orderedFeedbackSet
        // Always first
        case _ =>
          orderedFeedbackSet += feedback
      }
    }

    // Merged refreshes come after all other feedback, object refresh before class refresh.
    if (idsToRefresh.nonEmpty) {
      val refreshObjectListFeedback = new RefreshObjectListFeedback()
      refreshObjectListFeedback.setObjectGuidList(idsToRefresh)
      orderedFeedbackSet += refreshObjectListFeedback
    }

    if (classNamesToRefresh.nonEmpty) {
      orderedFeedbackSet += new RefreshClassFeedback(classNamesToRefresh)
    }

    orderedFeedbackSet
  }
}
