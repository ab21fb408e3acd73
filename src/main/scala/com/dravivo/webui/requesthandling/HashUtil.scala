package com.dravivo.webui.requesthandling

import scala.util.Try

import com.dravivo.basis.action.Context
import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObject}
import com.dravivo.webui.jsonserialization.MemberChange

/**
 * Hashes that let the server trust values that come back from the client: of an object's values, and of a
 * change of a member the user may not write.
 */
trait HashUtil {
  def calculateHash(context: Context, obj: IDravivoObject): String
  def calculateHash(context: Context, mxId: IDravivoIdentifier, memberName: String, value: Option[String]): String
  def verifyHash(context: Context, obj: IDravivoObject, memberName: String, change: MemberChange): Try[Unit]
  def verifyHash(context: Context, obj: IDravivoObject, hash: Option[String]): Try[Unit]
}
