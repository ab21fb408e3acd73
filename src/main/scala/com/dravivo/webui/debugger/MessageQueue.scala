package com.dravivo.webui.debugger

import com.dravivo.shared.util.MiscUtils.ignoreResult

import scala.collection.concurrent.TrieMap
import scala.collection.mutable

/*
  Helper for the Debugger:
  * Keeps the message queue for each session
  * After message push from Debugger to the queue we assume there is a consumer-thread which pops this message and sends the message to Theia
  * Message queue is current implemented via blocking queue to make it possible to add message from sync part of the code - Debugger
  * Add/remove/get of a queue is straight forward - remove is the most interesting one
  * Remove is trying to play nice with consumer-thread which is using the queue by gracefully stop its work:
    - add Option.none to signal that no more messages should be processed
    - consumer-thread stops when it processes Option.none
    - we `offer` and not `put/add` because consumer-thread can already left the building and we don't want to block forever.
*/

/**
  * Thread-safe Map Session->Queue
  */
object MessageQueue {
  import java.util.concurrent.LinkedBlockingQueue

  /**
   * TrieMap lets several threads add, look up and remove sessions concurrently.
   */
  private val map: mutable.Map[String, LinkedBlockingQueue[Option[Message]]] = TrieMap()

  def addSession(sessionId: String): Unit = {
    // Adding an existing session replaces its queue, so messages still waiting in the old one are
    // lost.
    ignoreResult(map.put(sessionId, new LinkedBlockingQueue))
  }

  def removeSession(sessionId: String): Unit = {
    // One None is offered per message queued at this moment, and one more, so a read waiting on an empty queue ends.
    map.get(sessionId).foreach(queue =>
      (0 to queue.size).foreach(_ => queue.offer(None))
    )
    // The queue leaves the map only after the markers are offered, so a consumer already holding
    // it still sees them.
    ignoreResult(map.remove(sessionId))
  }

  /**
   * None if the session was never added or has been removed.
   */
  def getQueue(sessionId: String): Option[LinkedBlockingQueue[Option[Message]]] = {
    map.get(sessionId)
  }

}
