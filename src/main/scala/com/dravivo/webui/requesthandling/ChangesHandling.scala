/*
 * Applies client-sent JSON changes to stored objects, and collects data-validation feedback
 * instead of failing on it. validateChanges has gatherChanges turn the JSON into a member-to-value
 * map for each identifier. It then retrieves each object and passes its map to core.change.
 * Exceptions go to findValidationInfo, which returns feedback only for a DataValidation
 * UserException. The result is the retrieved objects keyed by identifier, plus the validation
 * list; without JSON both are empty.
 */
package com.dravivo.webui.requesthandling

import com.dravivo.core.ICore
import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject, UserException}
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.util.Exceptions

import scala.collection.JavaConverters._

object ChangesHandling {

	def validateChanges(core: ICore, changes: Option[JSONObject], context: IContext)
		: (Map[IDravivoIdentifier, IDravivoObject], List[DataValidationInfo]) = {
		changes.map(c => {
			val changes = gatherChanges(core, c)
			val objsWithValidations = for ((id, changesForObject) <- changes) yield {
				val mxObject = core.retrieveId(context, id)

				// Only data validation errors are collected; any other failure is rethrown
				val dvInfoOption = try {
					// When retrieveId returns null, the change is skipped but the identifier still
					// appears in the returned map, paired with null.
					if(mxObject != null) {
						core.change(context, mxObject, changesForObject.asJava)
					}
					None
				} catch {
					case e: Exception => {
						val dvInfoOption = findValidationInfo(e)
						if(dvInfoOption.isEmpty)
							throw e
						dvInfoOption
					}
				}
				id -> (mxObject, dvInfoOption)
			}

			val objs = objsWithValidations.map({ case (key, (mxObject, _)) =>
				key -> mxObject
			})

			// Only objects whose change raised data-validation feedback contribute here;
			// successful changes add nothing to the list.
			val dataValidations = objsWithValidations.collect({ case (key, (mxObject, Some(dvInfo))) =>  dvInfo}).toList

			(objs, dataValidations)
		})
		.getOrElse((Map.empty, List.empty))
	}

	// Converts the JSON changes (guid -> member -> value) into a map per object identifier
	private def gatherChanges(core: ICore, changes: JSONObject): Map[IDravivoIdentifier, Map[String, String]] = {
		var gatheredChanges = Map.empty[IDravivoIdentifier, Map[String, String]]

		val guids = changes.keys()
		while(guids.hasNext) {
			var changesForObject = Map.empty[String, String]
			val guid = guids.next()
			val changesForGuid = changes.getJSONObject(guid)

			val members = changesForGuid.keys()
			while(members.hasNext) {
				val memberName = members.next()
				val value = {
						// Array values are joined with commas, so ["a","b"] becomes "a,b"; any
						// other value goes through optString, with "" as the fallback.
						if(changesForGuid.isJSONArray(memberName)) {
							val guids = changesForGuid.getJSONArray(memberName)
							guids.toCollection().asScala.mkString(",")
						} else {
							changesForGuid.optString(memberName, "")
						}
					}
				changesForObject = changesForObject + (memberName -> value)
			}
			gatheredChanges = gatheredChanges + (core.createDravivoIdentifier(guid) -> changesForObject)
		}
		gatheredChanges
	}

	private[requesthandling] def findValidationInfo(e: Exception): Option[DataValidationInfo] = {
		val userException = Exceptions.findException(e, classOf[UserException])
		// A null lookup result or any other category yields None, which makes validateChanges
		// rethrow the original exception.
		if (userException != null && userException.getCategory == UserException.ExceptionCategory.DataValidation )
			Some(userException.getDataValidationFeedback())
		else
			None
	}

}
