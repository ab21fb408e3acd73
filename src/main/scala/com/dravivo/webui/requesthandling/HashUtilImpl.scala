/*
 * Signs and checks values sent to the client with HMAC-SHA-256, keyed by the session's read-only
 * hash key, so that changes coming back can be checked against them. An object hash covers the
 * object id and all of its non-virtual member values. A change hash covers one member value. Each
 * verify method recomputes the hash and compares it with the hash that was sent. On a mismatch or
 * a missing hash, it marks the runtime request invalid and returns a Failure whose message is
 * built by RequestHandlingUtilImpl.
 */
package com.dravivo.webui.requesthandling

import java.util.Base64

import com.dravivo.basis.action.Context
import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObject}
import com.dravivo.webui.jsonserialization.{HashedMemberChange, MemberChange, MemberValueConverter, UnhashedMemberChange}
import com.dravivo.webui.WebUIException
import org.apache.commons.codec.digest.{HmacAlgorithms, HmacUtils}

import scala.jdk.CollectionConverters._
import scala.util.{Failure, Success, Try}
import RequestHandlingUtilImpl._

object HashUtilImpl extends HashUtil {

  def calculateHash(context: Context, obj: IDravivoObject): String = {
    val encryptionKey = context.getSession.getReadOnlyHashKey
    val memberValues = obj.getMembers(context).asScala
      .filter { case (_, member) => !member.isVirtual }
      .map { case (member, value) =>
        val v = MemberValueConverter.transformOriginalMemberValue(context, value).orNull
        member + "=" + v
      }.toList.sorted
    // For example, id 42 with members b=2 and a=1 gives "42:a=1;b=2", which is hashed as
    // "object=42:a=1;b=2".
    val valueToDigest = memberValues.mkString(obj.getId.toLong + ":", ";", "")
    Base64.getEncoder.encodeToString(new HmacUtils(HmacAlgorithms.HMAC_SHA_256, encryptionKey).hmac("object=" + valueToDigest))
  }

  /**
   * Must use the same key and the same "changes=id:member=value" layout as the caller used, or
   * verification fails; None is hashed as "null".
   */
  def calculateHash(context: Context, mxId: IDravivoIdentifier, memberName: String, value: Option[String]): String = {
    val encryptionKey = context.getSession.getReadOnlyHashKey
    val guid = mxId.toLong.toString
    val inputValue = value.orNull
    Base64.getEncoder.encodeToString(new HmacUtils(HmacAlgorithms.HMAC_SHA_256, encryptionKey).hmac(s"changes=$guid:$memberName=$inputValue"))
  }

  def verifyHash(context: Context, obj: IDravivoObject, memberName: String, change: MemberChange): Try[Unit] = change match {
    // A hashed change fails only when the recomputed hash differs; a matching one falls through to
    // Success.
    case HashedMemberChange(value, hash) if hash != calculateHash(context, obj.getId, memberName, value) =>
      context.runtimeRequest.foreach(_.markAsInvalid(context))
      Failure(new WebUIException(wrongChangeMessage(obj, memberName, "Hash is invalid!")))

    // A change that carries no hash is always rejected.
    case UnhashedMemberChange(_) =>
      context.runtimeRequest.foreach(_.markAsInvalid(context))
      Failure(new WebUIException(wrongChangeMessage(obj, memberName, "No change hash found for read only member.")))

    case _ => Success(())
  }

  /**
   * Only Some with a matching hash succeeds; an absent hash counts as an error, just like a wrong
   * one.
   */
  def verifyHash(context: Context, obj: IDravivoObject, hash: Option[String]): Try[Unit] = hash match {
    case Some(h) if h != calculateHash(context, obj) =>
      context.runtimeRequest.foreach(_.markAsInvalid(context))
      Failure(new WebUIException(wrongObjectMessage(obj, "Object hash is invalid!")))

    case None =>
      context.runtimeRequest.foreach(_.markAsInvalid(context))
      Failure(new WebUIException(wrongObjectMessage(obj, "No object hash found.")))

    case _ => Success(())
  }

}
