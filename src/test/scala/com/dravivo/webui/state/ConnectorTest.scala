/*
 * Checks that clearing one element of a component in Connector, a disjoint set whose connect and
 * clearConnections return the updated connector, leaves the other elements connected and the
 * cleared one on its own.
 */
package com.dravivo.webui.state

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

/** The request state's disjoint set of connected objects. */
class ConnectorTest {
  @Test def clearingTheRootOfAComponentKeepsTheOthersConnected(): Unit = {
    val connector = new Connector[Long]().connect(1, 2).connect(2, 3) // 2 is the root
    val cleared = connector.clearConnections(2)
    assertEquals(Set(1L, 3L), cleared.mergeComponentsConsistingOfSomeOrAllProvidedElements(Set(1L, 3L)))
    assertEquals(Set(2L), cleared.mergeComponentsConsistingOfSomeOrAllProvidedElements(Set(2L)))
    assertEquals(Set(1L, 2L, 3L), cleared.connect(2, 1).mergeComponentsConsistingOfSomeOrAllProvidedElements(Set(1L, 2L, 3L)))
  }
}
