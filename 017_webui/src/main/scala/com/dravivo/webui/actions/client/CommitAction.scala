package com.dravivo.webui.actions.client

import scala.collection.JavaConverters.seqAsJavaListConverter
import scala.collection.JavaConverters.collectionAsScalaIterableConverter
import com.dravivo.core.ICore
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.thirdparty.org.json.JSONObject

private object ResultState {
  sealed trait ResultState
  case object Successful extends ResultState
  case object ValidationError extends ResultState
}

class CommitAction(core: ICore) extends ClientAction() {

  setName("commit")

  override def execute(params: JSONObject): Map[String, Any] = {
    // The "guids" array takes precedence over "guid". Duplicate guids collapse into one id.
    val guids: Set[String] = if (params.has("guids")) {
      params.getJSONArray("guids").toCollection().asScala.map { _.toString }.toSet
    } else {
      Set(params.getString("guid"))
    }

    val mxids = guids.map(core.createDravivoIdentifier(_))

    // Pending feedback for any of these ids blocks the whole commit, and nothing is committed.
    if (hasBreakingValidations(mxids)) {
      Map("result" -> 551)
    } else {
      val mxobjOptions = getObjectsToCommit(mxids)

      val mxobjs =
        // One missing object fails the whole commit. The message lists only the ids that were not
        // found.
        if (mxobjOptions.exists(_.isEmpty)) {
          throw new DravivoRuntimeException("Unable to find objects for guids: " + (mxids -- mxobjOptions.flatten.map(_.getId)).toString())
        } else {
          mxobjOptions.flatten.toList.asJava
        }
      val result = core.commit(context(), mxobjs)

      // An empty result for non-empty input is reported as 551, the same as a validation error.
      val beforeCommitReturnedFalse = result.isEmpty && !mxobjs.isEmpty()
      if (beforeCommitReturnedFalse) {
        Map("result" -> 551)
      } else {
        Map.empty
      }
    }
  }

  private def hasBreakingValidations(mxids: Set[IDravivoIdentifier]): Boolean = {
    context()
      .getDataValidationList()
      .asScala
      .exists(dataValidation => {
        mxids.contains(core.createDravivoIdentifier(dataValidation.guid))
      })
  }

  private def getObjectsToCommit(mxids: Set[IDravivoIdentifier]): Set[Option[IDravivoObject]] = {
    // A held changed object is used before a fresh retrieve. A null retrieve result becomes None.
    mxids.map(mxid =>
      getChangedObjects.get(mxid).orElse(
        Option(core.retrieveId(getContext, mxid))))
  }
}
