/*
 * Handles a client synchronization request: it loads objects and member changes sent by the client
 * into the session state, moves uploaded file content from temporary file objects into their final
 * ones, commits the listed objects, and replies with the changed dates of the final file objects.
 * Each stage returns per-object SyncFailure values instead of aborting, and all of them are logged
 * together. Loading must run first, because ids that failed to load are dropped from the move and
 * commit steps. Access is checked against the caller's context, while many reads and writes run
 * through a sudo clone.
 */
package com.dravivo.webui.actions.client

import java.io.InputStream

import com.dravivo.basis.action.Context
import com.dravivo.basis.component.InternalCore
import com.dravivo.basis.objectmanagement.SchemeManager
import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.util.using.Using
import com.dravivo.webui.actions.ActionUtil
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization.{IncomingChange, IncomingObject, ResultSerializer, XASJsonProtocol}
import com.dravivo.webui.requesthandling.RequestHandlingUtil.Errors
import com.dravivo.webui.requesthandling._
import com.dravivo.webui.requesthandling.helpers.{ContextHandling, ExceptionHandling, FeedbackHandling, ProfileHandling, SessionHandling}
import spray.json._

import scala.collection.immutable.Iterable
import scala.util.{Try, Failure, Success}
import scala.collection.JavaConverters._

class SynchronizeAction(val webUI: WebUI) extends ClientAction2
                        with SessionHandling
                        with ProfileHandling
                        with ContextHandling
                        with FeedbackHandling {
  import XASJsonProtocol._
  
  private val schemeManager: SchemeManager = webUI.getRuntime.getMainComponent.schemeManager()
  
  override def execute(jsonRequest: JSONObject, resultWriter: ResultSerializer, request: IMxRuntimeRequest, response: IMxRuntimeResponse): Unit = {
    getSessionFromRequest(request) match {
      case None => {
        // A session ended by a newer login gets 460, any other missing session gets 401, and the
        // request body is not processed.
        val status = if (isSessionKilledByNewLogin(request)) 460 else 401
        response.setStatus(status)
      }
      case Some(session) =>
      profileRequest(jsonRequest, request, session, {

        session.keepAlive
      
        inContext(session, request, response) { context =>
        
          // Per-object problems come back as values, while any Exception thrown in this block is
          // turned by ExceptionHandling into the response status.
          val t = Try {
            val (ids, incomingObjects, incomingChanges, tempToFinalMap) = parseParameters(jsonRequest, context)
            
            val loadStateFailures = {
              val fromObjects =  addObjectsToState(context, incomingObjects)
              val fromChanges = addChangesToState(context, incomingChanges)
              
              fromObjects ++ fromChanges
            }
            
            RequestHandlingUtil.logStateStatistics(webUI, context)
            
            // Final file ids are left out of the commit; moveFileDocuments stores their content
            // instead. Objects that failed to load are neither committed nor given file contents.
            val failedIds = loadStateFailures.map { case SyncErrorMessage(id, _) => id.toLong(); case SyncException(id, _) => id.toLong() }
            // Example: ids {1,2,3}, mapping {9→3} and a load failure on 2 leave only {1} to
            // commit.
            val idsToCommit = (ids -- tempToFinalMap.values.toSet).filterNot(x => failedIds.contains(x.toLong()))
            val filteredTempToFinalMap = tempToFinalMap.filterNot{case (_, realId) => failedIds.contains(realId.toLong())}
            
            val moveFailures = moveFileDocuments(context, filteredTempToFinalMap)
            val commitFailures = commit(core, context, idsToCommit)
            
            val failures = loadStateFailures ++ moveFailures ++ commitFailures
            
            logFailures(failures)  
            // This uses the unfiltered mapping, so final file ids whose objects failed to load
            // still get a date in the reply.
            getFileChangedDates(context, tempToFinalMap)
          }
          t match {
            case Success(result) =>
              response.setStatus(200)
              resultWriter.generateJsResult(result)
              // Validations and feedback are written on both the success path and the exception
              // path.
              writeValidationsAndFeedback(webUI.getDecimalMathContext, context, resultWriter)
            case Failure(e: Exception) =>
              response.setStatus(ExceptionHandling.processException(webUI, Some(context), e, resultWriter))
              writeValidationsAndFeedback(webUI.getDecimalMathContext, context, resultWriter)
            // Throwables that are not Exceptions are rethrown instead of being reported.
            case Failure(e) => throw e
          }
        }
      })
    }
  }

  /**
   * "guids" and "fileGuidMapping" are read from the params, while "objects" and "changes" are read
   * from the top level of the request. A missing objects array or changes object gives an empty
   * sequence. Mapping entries whose value is not a String are dropped by the collect.
   */
  private def parseParameters(jsonRequest: JSONObject, context: Context):
      (Set[IDravivoIdentifier], Seq[IncomingObject], Seq[IncomingChange], Map[IDravivoIdentifier, IDravivoIdentifier]) =
  {
    val params = getParams(jsonRequest)
    // Duplicate guids collapse into one through toSet.
    val ids = ActionUtil.parseStringArray(params, "guids").map(x => core.createDravivoIdentifier(x.toLong)).toSet
    val incomingObjects = Option(jsonRequest.optJSONArray("objects")).toSeq
      .flatMap(_.toJSONObjectCollection.asScala)
      .map(IncomingObject.parse)
    val incomingChanges = Option(jsonRequest.optJSONObject("changes")).toSeq
      .flatMap(IncomingChange.parse)
    val tempToFinalMap =
      ActionUtil.convertJSONObject(params.getJSONObject("fileGuidMapping")).asScala.collect({
        case (tempGuid, realGuid: String) => core.createDravivoIdentifier(tempGuid.toLong) -> core.createDravivoIdentifier(realGuid.toLong)
      }).toMap
    
    (ids, incomingObjects, incomingChanges, tempToFinalMap)
  }

  /**
   * For each temporary→final pair, both objects are retrieved. Only when exactly two come back,
   * the first is taken as the temporary object and the second as the final one. The final one
   * receives the content, with image subtypes going through the image store call. The temporary
   * object is then deleted with a sudo clone inside the Using block, so the stream is closed after
   * both steps. Every failure is keyed by the final id.
   */
  private def moveFileDocuments(context: Context, fileGuidMap: Map[IDravivoIdentifier, IDravivoIdentifier]): Iterable[Product with Serializable with SyncFailure] = {
    fileGuidMap.flatMap { case (tempId, realId) =>
      val ids = Seq(tempId, realId).asJava 
      val objects = core.retrieveIdList(context, ids).asScala
      
      objects match {
        case Seq(tempFileDocument, realFileDocument) =>
          val t = Try {
            Using.using(core.getFileDocumentContent(context, tempFileDocument)) { inputStream: InputStream => 
              if (core.isSubClassOf("System.Image", realFileDocument.getType)) {
                core.storeImageDocumentContent(context, realFileDocument, inputStream, 120, 120)
              } else {
                core.storeFileDocumentContent(context, realFileDocument, inputStream)
              }
              core.delete(context.createSudoClone, Array(tempFileDocument))
            }            
          }
          t match {
            case Failure(e: Exception) => Some(SyncException(realId, e))
            case Failure(e) => throw e
            case Success(_) => None 
          }
        // Any result other than two objects, for example when the temporary object no longer
        // exists, is reported as not found.
        case _ =>
          Some(SyncErrorMessage(realId, "unable to find file object"))
      }
    }
  }
  
  /**
   * Text reasons are logged as message text, and exceptions are passed to the logger as the cause.
   */
  private def logFailures(failures: Seq[SyncFailure]) {
    for(failure <- failures) {
      failure match {
        case SyncErrorMessage(id, reason) =>
          webUI.getLogger("Synchronization").error(s"Failed to commit object '${id.toLong}' (${id.getObjectType}): $reason.")
        case SyncException(id, reason) =>
          webUI.getLogger("Synchronization").error(s"Failed to commit object '${id.toLong}' (${id.getObjectType})", reason)
      } 
    }
  }

  /**
   * Reads through a sudo clone so the user's access rules don't filter the result. It builds
   * {"fileChangedDates": {"<id>": millis}} from the final ids.
   */
  private def getFileChangedDates(context: Context, tempToFinalMap: Map[IDravivoIdentifier, IDravivoIdentifier]) = {
    val sudoContext = context.createSudoClone
    val fileObjs = sudoContext.clientState.retrieveFromStateOrDatabase(core, sudoContext, tempToFinalMap.values.map(_.toLong).toList)
    
    val fileChangeDates = fileObjs.map(fileObj => (fileObj.getId.toLong.toString -> fileObj.getChangedDate(sudoContext).getTime)).toMap
    JsObject("fileChangedDates" -> fileChangeDates.toJson)
  }

  /**
   * Ids that retrieveIdList does not return are reported as not found. Each object is committed on
   * its own, so one failure doesn't stop the others. A null result from core.commit is reported as
   * a before-commit failure.
   */
  private def commit(core: InternalCore, context: Context, ids: Set[IDravivoIdentifier]): Set[Product with Serializable with SyncFailure] = {
    val mxobjs = core.retrieveIdList(context, ids.toSeq.asJava).asScala
    val missingIds = ids -- mxobjs.map(_.getId).toSet 
    
    val objectsNotFound = missingIds.map(id => SyncErrorMessage(id, "unable to find object"))
    val commitFailures = mxobjs.flatMap { mxobj => 
      Try {        
        
        val returnedMxobj = core.commit(context, mxobj)
        if (returnedMxobj != null)
          None
        else
          Some(SyncErrorMessage(mxobj.getId, "before commit failed"))

      } match {
        case Success(commitFailure) => commitFailure
        case Failure(e: Exception) => Some(SyncException(mxobj.getId, e))
        case Failure(e) => throw e
      }
    }
    
    objectsNotFound ++ commitFailures
  }
  
  /**
   * Each incoming object is rebuilt with a sudo clone and its hash is checked first. Then every
   * member the client sent must be readable in the caller's context, and the first unreadable
   * member rejects the whole object. Only objects that pass are imported into the context state.
   * The failures are returned.
   */
  private def addObjectsToState(context: Context, objects: Seq[IncomingObject]): Seq[Product with Serializable with SyncFailure] = {
    val sudoContext = context.createSudoClone
    
    val result = objects.map { incomingObject =>
      val IncomingObject(hash, members) = incomingObject
      val obj = IncomingObject.toDravivoObject(core, schemeManager, sudoContext, incomingObject)

      HashUtil.verifyHash(context, obj, hash) match {
        case Failure(e: Exception) => {
          Left(SyncException(obj.getId, e))
        }
        case Failure(e) => {
          throw e
        }
        case Success(_) => {

          val memberHasReadAccess = members.keys.find(memberName =>
            !obj.getMember(sudoContext, memberName).hasReadAccess(context)) match {
            case Some(memberName) =>
              val message = Errors.wrongObject(obj, s"Object contains invalid attribute $memberName.")
              Left(SyncErrorMessage(obj.getId, message))
            case None =>
              Right(obj)
          }

        memberHasReadAccess
        }
      }
    }

    val (syncFailures, readableObjects) = partition(result)
    context.importState(readableObjects.toList)
    syncFailures
  }

  /**
   * Targets are looked up in state or database by numeric id. Each changed member is accepted if
   * writable. A member that is only readable is accepted if its hash verifies. Otherwise it is
   * rejected. Accepted members are applied in one core.change call even when sibling members
   * failed.
   */
  private def addChangesToState(context: Context, changes: Seq[IncomingChange]) = {
    val sudoContext = context.createSudoClone
    val guids = changes.map(_.id)
    val mxObjects = sudoContext.clientState.retrieveFromStateOrDatabase(core, sudoContext, guids.toList)
    
    mxObjects.flatMap { obj => 
      // When several changes share an id, only the members of the first one are applied.
      val IncomingChange(_, members) = changes.find(_.id ==  obj.getId.toLong).get
        
      val result = members.map {
        case (memberName, memberChange) =>
          if (obj.hasMember(memberName)) {
            val member = obj.getMember(sudoContext, memberName)
            
            if (member.hasWriteAccess(context)) {
              Right(memberName, memberChange)
            } else if (member.hasReadAccess(context)) {
              HashUtil.verifyHash(context, obj, memberName, memberChange) match {
                case Failure(e: Exception) => {
                  Left(SyncException(obj.getId, e))
                }
                case Failure(e) => {
                  throw e
                }
                case Success(_) => {
                  Right(memberName, memberChange)
                }
              }
            } else {
              val message = Errors.wrongChange(obj, memberName, "No read access for changed member.")
              Left(SyncErrorMessage(obj.getId, message))
            }
          } else {
            val message = Errors.wrongObject(obj, s"Object contains invalid attribute $memberName.")
            Left(SyncErrorMessage(obj.getId, message))
          }
      }
    
    
      val (memberFailures, accessibleMembers) = partition(result.toSeq)
  
      // An absent member value is passed to core.change as null.
      val changesAsMap = accessibleMembers.toMap.mapValues(memberChange => memberChange.value.orNull).asJava
  
      val t = Try { core.change(sudoContext, obj, changesAsMap) }
      val postChangeError = t match {
        case Success(_) => None
        // A failure carrying DataValidationInfo is reported with it, any other with its exception.
        case Failure(e: Exception) =>
          val validationInfo: Option[DataValidationInfo] = RequestHandlingUtil.findValidationInfo(e)
          validationInfo.foreach(context.addDataValidation)
          validationInfo.map(v => SyncErrorMessage(obj.getId, v.toString)).orElse(Some(SyncException(obj.getId, e)))
        case Failure(e) => throw e
      }
  
      (memberFailures.headOption ++ postChangeError)
    }
  }
  
  /**
   * Keeps order within each side, e.g. [Left a, Right b, Left c] gives ([a, c], [b]).
   */
  private def partition[A,B](es: Seq[Either[A,B]]): (Seq[A], Seq[B]) = {
    es.foldLeft((Seq[A](), Seq[B]()))({
      case ((ls, rs), e) => 
        if (e.isRight) 
          (ls, rs :+ e.right.get)
        else 
          (ls :+ e.left.get, rs)
    })
  }
}
