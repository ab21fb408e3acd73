// Stand-in for the host's connection bus: the aggregate functions (basis.connectionbus.requests.AggregateFunction)
// under this package's name, for Scala callers.
package com.dravivo.systemwideinterfaces.connectionbus

package object requests {
  type AggregateFunction = com.dravivo.basis.connectionbus.requests.AggregateFunction
  object AggregateFunction {
    val AVG: AggregateFunction = com.dravivo.basis.connectionbus.requests.AggregateFunction.AVG
    val COUNT: AggregateFunction = com.dravivo.basis.connectionbus.requests.AggregateFunction.COUNT
    val MAX: AggregateFunction = com.dravivo.basis.connectionbus.requests.AggregateFunction.MAX
    val MIN: AggregateFunction = com.dravivo.basis.connectionbus.requests.AggregateFunction.MIN
    val SUM: AggregateFunction = com.dravivo.basis.connectionbus.requests.AggregateFunction.SUM
  }
}
