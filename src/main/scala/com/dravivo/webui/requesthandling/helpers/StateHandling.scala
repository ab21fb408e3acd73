/*
 * Runs one client request against the state the client holds. withState loads the objects the
 * client sent into the context's state, checking each object's hash and that the user can read
 * every member it carries. It then applies the client's member changes, runs the request's work
 * and reads the resulting OutgoingState from the context. outgoingStateJson builds the same state
 * without running any work; when strict change hash verification is on, it first hashes changes to
 * members the user may not write. stateToJson turns a state into the answer's fields. The order
 * matters: objects must be in the state before changes look them up, and the outgoing state is
 * read only after the work has run.
 */
package com.dravivo.webui.requesthandling.helpers

import scala.jdk.CollectionConverters._

import spray.json._

import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.thirdparty.org.json.JSONObject
import com.dravivo.webui.WebUIException
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.jsonserialization._
import com.dravivo.webui.jsonserialization.XASJsonProtocol._
import com.dravivo.webui.requesthandling.{ClientContext, HashUtilImpl, RequestHandlingUtilImpl}

/**
 * The request state: the client sends the objects it holds that the server does not keep ("objects") and its
 * changes ("changes"); the request works on them, and the answer tells the client what became of them.
 */
trait StateHandling {
  protected val webUI: WebUI

  def withState[T](json: JSONObject, context: ClientContext, f: () => T): (T, OutgoingState) = {
    importObjects(json, context)
    // Changes run after the import, so changes to objects the client sent are found in the state
    // through retrieveFromStateOrElse; only the other ids are retrieved from the database.
    applyChanges(json, context)
    val result = f()
    (result, outgoingState(context))
  }

  private def importObjects(json: JSONObject, context: ClientContext): Unit = {
    val core = webUI.getRuntime.getMainComponent.core
    // The map is strict, so a failed hash check or a forbidden member throws before importState,
    // and none of the request's objects are imported.
    val objects = Option(json.optJSONArray("objects")).toSeq.flatMap(_.toCollection.asScala).map { o =>
      val incoming = IncomingObject.parse(o.asInstanceOf[JSONObject])
      val IncomingObject(hash, members) = incoming
      val obj = IncomingObject.toDravivoObject(core, webUI.getRuntime.getMainComponent.schemeManager(), context, incoming)
      HashUtilImpl.verifyHash(context, obj, hash).get
      // Each member the client sent must be readable by the user; the first one that is not ends
      // the request.
      members.keys.find(name => !obj.getMember(context, name).hasReadAccess(context)).foreach { name =>
        throw new WebUIException(RequestHandlingUtilImpl.wrongObjectMessage(obj, s"Object contains invalid attribute $name."))
      }
      obj
    }
    context.state.importState(objects)
  }

  private def applyChanges(json: JSONObject, context: ClientContext): Unit = {
    val core = webUI.getRuntime.getMainComponent.core
    // A request without "changes" gives an empty list, so nothing is changed.
    val changes = Option(json.optJSONObject("changes")).toSeq.flatMap(IncomingChange.parse)
    // The write itself runs in this clone, so access rules do not stop it; access is checked per
    // member against the user's own context just above.
    val sudoContext = context.createSudoClone()
    val objects = context.state.retrieveFromStateOrElse(context, changes.map(_.id)) { ids =>
      core.retrieveIdList(context, ids.map(core.createDravivoIdentifier).asJava).asScala.toSeq
    }
    objects.foreach { obj =>
      // Every incoming change with this object's id counts. If two of them name the same member,
      // toMap below keeps the last one.
      val members = changes.filter(_.id == obj.getId().toLong).flatMap(_.members)
      members.foreach { case (name, change) =>
        if (!obj.hasMember(name))
          throw new WebUIException(RequestHandlingUtilImpl.wrongObjectMessage(obj, s"Object contains invalid attribute $name."))
        val member = obj.getMember(context, name)
        // A member the user may read but not write is let through. With strict verification, its
        // value must also match a hash the server handed out earlier (see storeChangeHashes);
        // otherwise verifyHash throws.
        if (!member.hasWriteAccess(context)) {
          if (!member.hasReadAccess(context))
            throw new WebUIException(RequestHandlingUtilImpl.wrongChangeMessage(obj, name, "No read access for changed member."))
          if (webUI.getRuntime.getConfiguration.isStrictChangeHashVerificationEnabled)
            HashUtilImpl.verifyHash(context, obj, name, change).get
        }
      }
      // A change without a value sets the member to null.
      try core.change(sudoContext, obj, members.map { case (name, change) => name -> change.value.orNull }.toMap.asJava)
      catch {
        // Validation failures are collected on the context, so the remaining objects are still
        // changed; any other failure aborts the request.
        case e: Exception => RequestHandlingUtilImpl.findValidationInfo(e) match {
          case Some(info) => context.addDataValidation(info)
          case None => throw e
        }
      }
    }
  }

  private def outgoingState(context: ClientContext): OutgoingState = {
    val state = context.state
    val irrelevant = state.calculateIdsIrrelevantToClient()
    // Example: created ids {1, 2} with 2 irrelevant give {1}, so only object 1 is sent back whole.
    val created = state.getCreatedStateIds.toSet -- irrelevant
    val objects = state.allObjects().filterNot(o => irrelevant.contains(o.getId().toLong))
    // Objects that are both created and in the result appear once; distinctBy keeps the first by
    // id.
    val resets = (objects.filter(o => created.contains(o.getId().toLong)) ++ state.getResultObjects)
      .distinctBy(_.getId().toLong)
    val changes = objects.map { obj =>
      // Only members that are not virtual, that the user may read, and whose converted value
      // differs from the converted original go out; objects with no such member are left out of
      // the changes map.
      obj.getId().toLong -> obj.getMembers(context).asScala.toSeq.collect {
        case (name, member) if !member.isVirtual && member.hasReadAccess(context) &&
          MemberValueConverter.transformMemberValue(context, member) != MemberValueConverter.transformOriginalMemberValue(context, member) =>
          name -> new OutgoingChange(MemberValueConverter.transformMemberValue(context, member))
      }.toMap
    }.filter(_._2.nonEmpty).toMap
    OutgoingState(resets, changes, state.getCommittedIds, state.getDeletedIds, state.getRollbackedIds)
  }

  /**
   * Gives each change of a member that the user may not write the hash that lets the client send it back.
   */
  def storeChangeHashes(context: ClientContext, resets: Seq[IDravivoObject], changes: Map[Long, Map[String, OutgoingChange]]): Unit = {
    val core = webUI.getRuntime.getMainComponent.core
    changes.foreach { case (id, members) =>
      // The state is checked first. An object that is neither in the state nor retrievable (null)
      // gets no hashes.
      val obj = context.state.getFromState(id).orElse(Option(core.retrieveId(context, core.createDravivoIdentifier(id))))
      obj.foreach { o =>
        members.foreach { case (name, change) =>
          // Writable members need no hash, because applyChanges accepts their values from the
          // client without one.
          if (!o.getMember(context, name).hasWriteAccess(context))
            change.hash = Some(HashUtilImpl.calculateHash(context, o.getId(), name, change.value))
        }
      }
    }
  }

  /** The state the client must take from the context as the answer's fields (with change hashes, as usesState gives it). */
  def outgoingStateJson(context: ClientContext): JsObject = {
    val state = outgoingState(context)
    if (webUI.getRuntime.getConfiguration.isStrictChangeHashVerificationEnabled)
      storeChangeHashes(context, state.resets, state.changes)
    stateToJson(context, state)
  }

  /** The state as the answer's fields: objects, changes, committed, deleted and rolledback. */
  def stateToJson(context: ClientContext, state: OutgoingState): JsObject = JsObject(
    "objects" -> AnyJsonWriter.write(state.resets.map(DravivoObjectConverter.convert(context, _))),
    "changes" -> JsObject(state.changes.map { case (id, members) =>
      id.toString -> JsObject(members.map { case (name, change) =>
        // A missing value becomes JsNull, and "hash" is added only when one was stored, e.g.
        // {"Amount": {"value": "5"}}.
        name -> JsObject(Map("value" -> change.value.map(JsString(_)).getOrElse(JsNull)) ++ change.hash.map(h => "hash" -> JsString(h)))
      })
    }),
    "committed" -> state.committed.map(_.toString).toJson,
    "deleted" -> state.deleted.map(_.toString).toJson,
    "rolledback" -> state.rolledBack.map(_.toString).toJson
  )
}
