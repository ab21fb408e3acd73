package com.dravivo.webui.state

import scala.annotation.tailrec

/** Disjoint Set implementation which enables storing of data linked to a root element,
  * and to query for all elements part of a component based on the root of the component.
  */
class Connector[A](
    val value2node: Map[A, Node[A]] = Map.empty[A, Node[A]],
    val root2component: Map[A, Set[A]] =
      Map.empty[A, Set[A]]
) {
  def connect(a: A, b: A): Connector[A] = {
    val (nodesWithA, componentsWithA) = addNodeIfMissing(a, value2node, root2component)
    val (nodesWithAandB, componentsWithAandB) = addNodeIfMissing(b, nodesWithA, componentsWithA)
    // connectNodes must run on the new instance, since it looks up both a and b in value2node.
    new Connector[A](nodesWithAandB, componentsWithAandB).connectNodes(a, b)
  }

  def allValues: Set[A] = {
    value2node.keySet
  }

  /** Runtime: Time complexity of o(m) where m is the number of connected components,
    * since it iterates over them.
    *
    * Behavior: This function merges all components where all elements are given in the input set.
    */
  def mergeComponentsConsistingOfSomeOrAllProvidedElements(
      set: Set[A]
  ): Set[A] = {
    def isComponentSubsetOrEqualsGivenSet(
        component: Set[A]
    ) = {
      val isSubSet = component.subsetOf(set)
      if (isSubSet) isSubSet
      else {
        component == set
      }
    }

    @tailrec
    def mergeComponents(
        it: Iterator[A],
        accumulator: Set[A] = Set.empty
    ): Set[A] = {
      if (!it.hasNext) accumulator
      else {
        // Keys are roots, so this lookup always finds a component.
        val nextComponent: Set[A] = root2component(it.next())
        val newAccumulator =
          if (isComponentSubsetOrEqualsGivenSet(nextComponent))
            accumulator ++ nextComponent
          else
            accumulator
        mergeComponents(it, newAccumulator)
      }
    }

    mergeComponents(root2component.keysIterator)
  }

  private def addNodeIfMissing(
      a: A,
      nodesMaybeWithoutA: Map[A, Node[A]],
      componentsMaybeWithoutA: Map[A, Set[A]]
  ): (Map[A, Node[A]], Map[A, Set[A]]) = {
    // A new value is its own parent with height 1 and a singleton component. A known value is left
    // as is.
    if (nodesMaybeWithoutA.contains(a)) (nodesMaybeWithoutA, componentsMaybeWithoutA)
    else
      (
        nodesMaybeWithoutA + (a -> Node(a, 1, a)),
        componentsMaybeWithoutA + (a -> Set(a))
      )
  }

  private def connectNodes(a: A, b: A): Connector[A] = {
    val root1 = root(value2node(a))
    val root2 = root(value2node(b))
    // Values already in one component return this unchanged.
    if (root1 == root2) this
    else connectRoots(root1, root2)
  }

  @tailrec
  private def root(node: Node[A]): Node[A] = {
    if (node.parent == node.value) node
    else root(value2node(node.parent))
  }

  private def connectRoots(root1: Node[A], root2: Node[A]): Connector[A] = {
    val (newConnections, newIndex) =
      // Union by height: the lower tree hangs under the taller root, whose height stays the same,
      // which keeps root lookups short.
      if (root1.height < root2.height) {
        val newRoot1 = root1.copy(parent = root2.value)
        (value2node + (root1.value -> newRoot1), updatedIndex(root1.value, root2.value))
      } else if (root1.height > root2.height) {
        val newRoot2 = root2.copy(parent = root1.value)
        (value2node + (root2.value -> newRoot2), updatedIndex(root2.value, root1.value))
      } else {
        // Equal heights: root1 goes under root2 and root2's height grows by one, e.g. two roots of
        // height 1 give a root of height 2. Both updated nodes are written.
        val newRoot1 = root1.copy(parent = root2.value)
        val newRoot2 = root2.copy(height = root2.height + 1)
        (
          value2node + (root2.value -> newRoot2) + (root1.value -> newRoot1),
          updatedIndex(newRoot1.value, newRoot2.value)
        )
      }
    new Connector(newConnections, newIndex)
  }

  /**
   * The child's members move to the parent root's entry and the child key is dropped, so the keys
   * of root2component are exactly the current roots.
   */
  private def updatedIndex(childRoot: A, parentRoot: A): Map[A, Set[A]] = {
    val componentOfChildRoot = root2component(childRoot)
    val componentOfParentRoot = root2component(parentRoot) ++ componentOfChildRoot
    val indexWithUpdatedParentMapping =
      root2component + (parentRoot -> componentOfParentRoot)
    indexWithUpdatedParentMapping - childRoot
  }

  /**
   * The other members of a's component stay one component, hung directly under one of them, so none of them
   * resolves to a any more, whether a was their root or on their way to it.
   */
  private[state] def clearConnections(a: A): Connector[A] = {
    val oldRoot = root(value2node(a))
    val others = root2component(oldRoot.value) - a
    val newConnections = value2node ++
      others.map(o => o -> Node(o, if (o == others.head && others.size > 1) 2 else 1, others.head)) +
      (a -> Node(a, 1, a))
    val newIndex =
      root2component - oldRoot.value ++ others.headOption.map(_ -> others) + (a -> Set(a))
    new Connector(newConnections, newIndex)
  }
}
