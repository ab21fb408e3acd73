/*
 * Applies a batch of client edits in which params maps each object guid to a JSON object of member
 * names and new values. For each guid, collectChanges turns the values into strings, the object is
 * looked up by identifier, and core.change applies them. A UserException in the DataValidation
 * category has its feedback stored in the context instead of ending the batch, while every other
 * exception propagates. If the context's validation list is non-empty at the end, the result holds
 * code 551; otherwise it is empty.
 */
package com.dravivo.webui.actions.client

import scala.collection.JavaConverters.mapAsJavaMapConverter
import scala.collection.JavaConverters.collectionAsScalaIterableConverter
import scala.collection.mutable

import com.dravivo.core.ICore
import com.dravivo.systemwideinterfaces.core.UserException
import com.dravivo.thirdparty.org.json.JSONObject

class ChangeAction(core: ICore) extends ClientAction() {

  setName(ClientActionConstants.CHANGE)

  // FIXME throw exceptions instead of returning an error code
  // Currently returns error code 551 in case of validation errors.
  override def execute(params: JSONObject): Map[String, Any] = {
    val iChanges = params.keys()
    while (iChanges.hasNext()) {
      val guid = iChanges.next()
      val changes = collectChanges(guid, params)

      try {
        val objectToChange = core.retrieveId(context(), core.createDravivoIdentifier(guid))
        // A guid that retrieveId does not resolve is skipped without error.
        if (objectToChange != null) {
          core.change(context(), objectToChange, changes.asJava)
        }
      } catch {
        case e: Exception => {
          val ue = com.dravivo.util.Exceptions.findException(e, classOf[UserException])
          // No UserException was found for this failure, so the original exception is rethrown
          // unchanged.
          if (ue == null) {
            throw e;
          }
          if (ue.getCategory() == UserException.ExceptionCategory.DataValidation) {
            // The loop goes on with the next guid, so one invalid object does not stop the changes
            // to the others.
            context().addDataValidation(ue.getDataValidationFeedback())
          } else {
            throw ue;
          }
        }
      }
    }

    if (context().getDataValidationList().isEmpty()) {
      Map.empty
    } else {
      /*
     * One or more changes were not accepted because objects did not validate.
     *
     * TODO: Do this in a more obvious way.
     */
      Map("result" -> 551)
    }
  }

  private def collectChanges(guid: String, params: JSONObject): Map[String, String] = {
    val changes = new mutable.HashMap[String, String]
    val jChange = params.getJSONObject(guid)
    val iChange = jChange.keys()
    while (iChange.hasNext()) {
      val memberName = iChange.next()

      val valueAsString =
        // Array values are joined with commas, so ["a","b"] becomes "a,b"; other values are read
        // with optString, defaulting to "".
        if (jChange.isJSONArray(memberName)) {
          val jGuids = jChange.getJSONArray(memberName)
          jGuids.toCollection().asScala.mkString(",")
        } else {
          jChange.optString(memberName, "")
        }
      changes.put(memberName, valueAsString)
    }
    return changes.toMap
  }
}
