// Stand-in for the host's connection bus: names under which this package reaches the systemwideinterfaces types.
package com.dravivo.basis.connectionbus

package object requests {
  type AggregateFunction = com.dravivo.systemwideinterfaces.connectionbus.requests.AggregateFunction
  val AggregateFunction = com.dravivo.systemwideinterfaces.connectionbus.requests.AggregateFunction
}
