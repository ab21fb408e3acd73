// Stand-in for the host's resource helper: runs a function on a stream and closes the stream afterwards.
package com.dravivo.util.using

object Using {
  def using[R <: AutoCloseable, T](resource: R)(f: R => T): T = try f(resource) finally if (resource != null) resource.close()
}
