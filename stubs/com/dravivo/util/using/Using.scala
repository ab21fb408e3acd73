// Stand-in for the host's resource utility: use a resource and close it.
package com.dravivo.util.using

object Using {
  def using[A <: AutoCloseable, B](resource: A)(f: A => B): B = scala.util.Using.resource(resource)(f)
}
