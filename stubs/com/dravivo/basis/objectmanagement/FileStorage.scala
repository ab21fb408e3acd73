// Stand-in for the host's file storage: the contents (and image thumbnails) of file documents, in the database.
package com.dravivo.basis.objectmanagement

import java.io.{ByteArrayInputStream, InputStream}

import scala.util.Using

class FileStorage(store: ObjectStore) {
  def write(id: Long, thumbnail: Boolean, bytes: Array[Byte]): Unit = Using.resource(store.connection()) { c =>
    store.update(c, "MERGE INTO FILE_CONTENTS (ID, THUMBNAIL, VERSION, DATA) KEY (ID, THUMBNAIL) VALUES (?, ?, ?, ?)",
      id, thumbnail, System.nanoTime(), bytes)
  }

  private def select[T](id: Long, thumbnail: Boolean, column: String)(read: java.sql.ResultSet => T): Option[T] =
    Using.resource(store.connection()) { c =>
      Using.resource(c.prepareStatement(s"SELECT $column FROM FILE_CONTENTS WHERE ID = ? AND THUMBNAIL = ?")) { ps =>
        ps.setLong(1, id)
        ps.setBoolean(2, thumbnail)
        val rs = ps.executeQuery()
        if (rs.next()) Some(read(rs)) else None
      }
    }

  def read(id: Long, thumbnail: Boolean): Option[InputStream] =
    select(id, thumbnail, "DATA")(rs => new ByteArrayInputStream(rs.getBytes(1)))
  def length(id: Long, thumbnail: Boolean): Long = select(id, thumbnail, "OCTET_LENGTH(DATA)")(_.getLong(1)).getOrElse(0L)
  def version(id: Long): Long = select(id, false, "VERSION")(_.getLong(1)).getOrElse(0L)
}
