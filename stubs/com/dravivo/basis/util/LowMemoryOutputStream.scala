// Stand-in for the host's buffer for files being built: bytes are kept in memory up to a limit, then in a temporary
// file; getInputStream reads them back.
package com.dravivo.basis.util

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File, FileInputStream, FileOutputStream, InputStream, OutputStream}

class LowMemoryOutputStream(memoryLimit: Int) extends OutputStream {
  def this() = this(1 << 20)

  private val memory = new ByteArrayOutputStream()
  private var file: Option[(File, OutputStream)] = None

  private def target(extra: Int): OutputStream = file.map(_._2).getOrElse {
    if (memory.size + extra <= memoryLimit) memory
    else {
      val f = File.createTempFile("lowmemory", ".tmp")
      f.deleteOnExit()
      val out = new FileOutputStream(f)
      memory.writeTo(out)
      file = Some(f -> out)
      out
    }
  }

  override def write(b: Int): Unit = target(1).write(b)
  override def write(b: Array[Byte], off: Int, len: Int): Unit = target(len).write(b, off, len)

  def getInputStream: InputStream = file match {
    case Some((f, out)) => out.flush(); new FileInputStream(f)
    case None => new ByteArrayInputStream(memory.toByteArray)
  }

  override def close(): Unit = file.foreach { case (f, out) => out.close(); f.delete() }
}
