package com.dravivo.webui.actions.client.offline

/**
 * The helpers of offline synchronization that the request parsers and the synchronization itself share.
 */
trait SynchronizeUtil {

  /**
   * A guid the device made up for an object it created offline: anything but a runtime id, which is a decimal number.
   */
  def isOfflineGuid(guid: String): Boolean = guid.isEmpty || !guid.forall(Character.isDigit)

  /**
   * Keeps input order, for example [Left a, Right b, Left c] gives ([a, c], [b]).
   */
  def partition[A,B](es: Seq[Either[A,B]]): (Seq[A], Seq[B]) = {
    es.foldLeft((Seq[A](), Seq[B]()))({
      case ((ls, rs), e) =>
        if (e.isRight)
          (ls, rs :+ e.toOption.get)
        else
          (ls :+ e.swap.toOption.get, rs)
    })
  }
}
