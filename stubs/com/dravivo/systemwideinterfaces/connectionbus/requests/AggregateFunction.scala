// Stand-in for the host's connection bus: the aggregate functions a retrieve can compute over a column.
package com.dravivo.systemwideinterfaces.connectionbus.requests

final class AggregateFunction private (val name: String) {
  override def toString: String = name
}

object AggregateFunction {
  val AVG = new AggregateFunction("AVG")
  val COUNT = new AggregateFunction("COUNT")
  val MAX = new AggregateFunction("MAX")
  val MIN = new AggregateFunction("MIN")
  val SUM = new AggregateFunction("SUM")
  val values: Seq[AggregateFunction] = Seq(AVG, COUNT, MAX, MIN, SUM)
}
