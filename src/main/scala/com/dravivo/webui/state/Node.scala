package com.dravivo.webui.state

/**
 * An element of a Connector's disjoint set: its value, the height of its tree, and its parent (itself at a root).
 */
case class Node[A](value: A, height: Int, parent: A)
