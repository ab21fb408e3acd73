// Stand-in for the host's database layer: committed objects kept in an embedded H2 database, one table per
// persistable entity (holding its inherited attributes too), a column per reference and a table per reference
// set. Values always travel as statement parameters.
package com.dravivo.basis.objectmanagement

import java.sql.{Connection, DriverManager, PreparedStatement, ResultSet, Timestamp, Types}

import scala.collection.mutable
import scala.jdk.CollectionConverters._
import scala.util.Using

import com.dravivo.basis.component.LocalComponent
import com.dravivo.core.objectmanagement.member._
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType

class ObjectStore(component: LocalComponent) {
  private val store = component.store()
  private val url = component.connectionBus.databaseUrl
  private val entities: Seq[IMetaObject] = store.getMetaObjects
  private val entityIds: Map[String, Short] = entities.zipWithIndex.map { case (e, i) => e.getName -> (i + 1).toShort }.toMap

  def connection(): Connection = DriverManager.getConnection(url, "sa", "")

  def entityId(entity: String): Short = entityIds(entity)
  def entityById(id: Short): IMetaObject = entities(id - 1)

  def tableName(entity: String): String = "\"" + entity.replace('.', '$') + "\""
  def columnName(member: String): String = "\"" + member + "\""
  def setTableName(association: IMetaAssociation): String = "\"" + association.getName.replace('.', '$') + "\""

  def storedPrimitives(entity: IMetaObject): Seq[IMetaPrimitive] =
    entity.getMetaPrimitives.asScala.toSeq.filter(p => !p.isVirtual && p.getType != PrimitiveType.Binary)
  def references(entity: IMetaObject): Seq[IMetaAssociation] = entity.getMetaAssociationsParent.asScala.toSeq.filterNot(_.isReferenceSet)
  def referenceSets: Seq[IMetaAssociation] = entities.flatMap(_.getDeclaredMetaAssociationsParent.asScala).filter(_.isReferenceSet).distinct

  def entity(name: String): IMetaObject = store.getMetaObject(name)
  def association(name: String): Option[IMetaAssociation] = scala.util.Try(store.getMetaAssociation(name)).toOption

  /** The rows (id and the entity's columns) of the entity and its specializations, as one table expression. */
  def unionOf(entity: IMetaObject): String = {
    val columns = ("ID" +: (storedPrimitives(entity).map(p => columnName(p.getName)) ++ references(entity).map(a => columnName(a.getName)))).mkString(", ")
    tablesOf(entity.getName).map(e => s"SELECT $columns FROM ${tableName(e.getName)}") match {
      case Seq() => s"(SELECT $columns FROM ${tableName(entity.getName)} WHERE FALSE)"
      case tables => tables.mkString("(", " UNION ALL ", ")")
    }
  }

  /** The entity and its specializations that keep objects. */
  def tablesOf(entity: String): Seq[IMetaObject] = entities.filter(e => e.isPersistable && e.isSubClassOf(entity))

  def sqlType(p: IMetaPrimitive): String = p.getType match {
    case PrimitiveType.Integer => "INT"
    case PrimitiveType.Long | PrimitiveType.AutoNumber => "BIGINT"
    case PrimitiveType.Decimal => "DECIMAL(38,8)"
    case PrimitiveType.Boolean => "BOOLEAN"
    case PrimitiveType.DateTime => "TIMESTAMP"
    case _ => "VARCHAR"
  }

  Using.resource(connection()) { c =>
    Using.resource(c.createStatement()) { st =>
      st.execute("CREATE SEQUENCE IF NOT EXISTS OBJECT_IDS START WITH 1")
      st.execute("CREATE SEQUENCE IF NOT EXISTS AUTO_NUMBERS START WITH 1")
      entities.filter(_.isPersistable).foreach { e =>
        val columns = Seq("ID BIGINT PRIMARY KEY") ++ storedPrimitives(e).map(p => columnName(p.getName) + " " + sqlType(p)) ++
          references(e).map(a => columnName(a.getName) + " BIGINT")
        st.execute(s"CREATE TABLE IF NOT EXISTS ${tableName(e.getName)} (${columns.mkString(", ")})")
      }
      referenceSets.foreach(a => st.execute(s"CREATE TABLE IF NOT EXISTS ${setTableName(a)} (PARENT BIGINT, CHILD BIGINT)"))
      st.execute("CREATE TABLE IF NOT EXISTS FILE_CONTENTS (ID BIGINT, THUMBNAIL BOOLEAN, VERSION BIGINT, DATA BLOB, PRIMARY KEY (ID, THUMBNAIL))")
    }
  }

  def nextId(entity: String): Long = {
    val n = Using.resource(connection())(c => Using.resource(c.createStatement())(st => {
      val rs = st.executeQuery("SELECT NEXT VALUE FOR OBJECT_IDS"); rs.next(); rs.getLong(1)
    }))
    (entityId(entity).toLong << 48) | n
  }

  def nextAutoNumber(): Long = Using.resource(connection())(c => Using.resource(c.createStatement())(st => {
    val rs = st.executeQuery("SELECT NEXT VALUE FOR AUTO_NUMBERS"); rs.next(); rs.getLong(1)
  }))

  def setParameter(ps: PreparedStatement, index: Int, value: Any): Unit = value match {
    case null => ps.setNull(index, Types.NULL)
    case d: java.util.Date => ps.setTimestamp(index, new Timestamp(d.getTime))
    case id: IDravivoIdentifier => ps.setLong(index, id.toLong)
    case v => ps.setObject(index, v)
  }

  def readValue(rs: ResultSet, column: String, p: IMetaPrimitive): AnyRef = {
    val v = rs.getObject(column)
    if (v == null) null else p.getType match {
      case PrimitiveType.DateTime => new java.util.Date(rs.getTimestamp(column).getTime)
      case PrimitiveType.Integer => Integer.valueOf(rs.getInt(column))
      case PrimitiveType.Long | PrimitiveType.AutoNumber => java.lang.Long.valueOf(rs.getLong(column))
      case PrimitiveType.Decimal => rs.getBigDecimal(column).stripTrailingZeros()
      case PrimitiveType.Boolean => java.lang.Boolean.valueOf(rs.getBoolean(column))
      case _ => rs.getString(column)
    }
  }

  /** The committed objects with these ids, as objects with their values as committed. */
  def load(c: Connection, ids: Seq[Long]): Seq[DravivoObject] = ids.groupBy(id => (id >>> 48).toShort).toSeq.flatMap { case (eid, group) =>
    val entity = entityById(eid)
    val found = mutable.Map.empty[Long, DravivoObject]
    Using.resource(c.prepareStatement(s"SELECT * FROM ${tableName(entity.getName)} WHERE ID IN (${group.map(_ => "?").mkString(",")})")) { ps =>
      group.zipWithIndex.foreach { case (id, i) => ps.setLong(i + 1, id) }
      val rs = ps.executeQuery()
      while (rs.next()) {
        val obj = new DravivoObject(component, entity)
        obj.setId(new DravivoIdentifier(component, rs.getLong("ID")))
        storedPrimitives(entity).foreach(p => obj.members.get(p.getName).asInstanceOf[DravivoObjectMember[AnyRef]].setInitialValue(readValue(rs, p.getName, p)))
        references(entity).foreach { a =>
          val ref = rs.getObject(a.getName)
          obj.members.get(a.getName).asInstanceOf[DravivoObjectReference]
            .setInitialValue(if (ref == null) null else new DravivoIdentifier(component, rs.getLong(a.getName)))
        }
        entity.getMetaAssociationsParent.asScala.filter(_.isReferenceSet).foreach { a =>
          obj.members.get(a.getName).asInstanceOf[DravivoObjectReferenceSet].setInitialValue(
            querySet(c, s"SELECT CHILD FROM ${setTableName(a)} WHERE PARENT = ? ORDER BY CHILD", obj.getId().toLong)
              .map(id => new DravivoIdentifier(component, id): IDravivoIdentifier).asJava)
        }
        obj.isNew = false
        found.put(obj.getId().toLong, obj)
      }
    }
    group.flatMap(found.get)
  }

  def querySet(c: Connection, sql: String, params: Any*): Seq[Long] = Using.resource(c.prepareStatement(sql)) { ps =>
    params.zipWithIndex.foreach { case (p, i) => setParameter(ps, i + 1, p) }
    val rs = ps.executeQuery()
    val ids = mutable.Buffer.empty[Long]
    while (rs.next()) ids += rs.getLong(1)
    ids.toSeq
  }

  def update(c: Connection, sql: String, params: Any*): Int = Using.resource(c.prepareStatement(sql)) { ps =>
    params.zipWithIndex.foreach { case (p, i) => setParameter(ps, i + 1, p) }
    ps.executeUpdate()
  }

  /** Writes the object's current values as its committed ones. */
  def save(c: Connection, obj: DravivoObject): Unit = {
    val entity = obj.getMetaObject
    val id = obj.getId().toLong
    val columns = storedPrimitives(entity).map(_.getName) ++ references(entity).map(_.getName)
    val values = columns.map(name => obj.members.get(name).getValue(null))
    update(c, s"MERGE INTO ${tableName(entity.getName)} (ID${columns.map(", " + columnName(_)).mkString}) KEY (ID) VALUES (?${columns.map(_ => ", ?").mkString})",
      (id +: values): _*)
    entity.getMetaAssociationsParent.asScala.filter(_.isReferenceSet).foreach { a =>
      update(c, s"DELETE FROM ${setTableName(a)} WHERE PARENT = ?", id)
      obj.members.get(a.getName).asInstanceOf[DravivoObjectReferenceSet].getValue(null).asScala
        .foreach(child => update(c, s"INSERT INTO ${setTableName(a)} (PARENT, CHILD) VALUES (?, ?)", id, child.toLong))
    }
  }

  /** Removes the object, and the references to it of other objects. */
  def remove(c: Connection, obj: DravivoObject): Unit = {
    val id = obj.getId().toLong
    update(c, s"DELETE FROM ${tableName(obj.getType)} WHERE ID = ?", id)
    update(c, "DELETE FROM FILE_CONTENTS WHERE ID = ?", id)
    referenceSets.foreach(a => update(c, s"DELETE FROM ${setTableName(a)} WHERE PARENT = ? OR CHILD = ?", id, id))
    entities.filter(_.isPersistable).foreach(e => references(e).filter(a => obj.getMetaObject.isSubClassOf(a.getChild())).foreach { a =>
      update(c, s"UPDATE ${tableName(e.getName)} SET ${columnName(a.getName)} = NULL WHERE ${columnName(a.getName)} = ?", id)
    })
  }
}
