package com.dravivo.webui.actions.client.offline.internal

import com.dravivo.basis.component.InternalCore
import com.dravivo.webui.WebUIException
import com.dravivo.webui.actions.client.offline.SynchronizeUtil
import com.dravivo.webui.internal.WebUI
import com.dravivo.webui.requesthandling.ClientContext
import spray.json._

import scala.jdk.CollectionConverters._

/**
 * Gives a device the guids of the objects it will create offline: {"params": {"entities": {"Module.Entity": n}}}
 * answers {"guids": {"Module.Entity": ["<guid>", ...]}}. The user must be allowed to create such objects; each guid
 * is recorded, so a later synchronization knows the object as new.
 */
class CreateGuidsAction(protected val webUI: WebUI) extends OfflineClientAction(false) with OfflineRequestParsers {
  override protected val core: InternalCore = webUI.getRuntime.getMainComponent.core
  override protected val synchronizeUtil: SynchronizeUtil = SynchronizeUtilImpl

  override protected def handleRequest(context: ClientContext, json: JsObject): JsObject = {
    val request = json.convertTo[Option[CreateGuidsRequest]].getOrElse(throw new WebUIException("Invalid create guids request"))
    val sudoContext = context.createSudoClone()
    val guids = request.entities.map { case (entity, count) =>
      entity -> (1 to count).map(_ => core.instantiate(context, entity).getId().toLong)
    }
    core.commit(sudoContext, guids.values.flatten.map(id => CreatedGuidsManagerImpl.createGuidObject(core, sudoContext, id)).toSeq.asJava)
    JsObject("guids" -> JsObject(guids.map { case (entity, ids) => entity -> JsArray(ids.map(id => JsString(id.toString)).toVector) }))
  }
}
