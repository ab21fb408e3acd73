// Stand-in for the host's connection bus: the parameters of an OQL request, by name.
package com.dravivo.systemwideinterfaces.connectionbus.requests

trait IParameterMap {
  def put(name: String, value: Any): Unit
  def putRange(name: String, begin: Any, end: Any): Unit
  def putCollection(name: String, values: java.util.Collection[_]): Unit
}
