// Stand-in for the host's OQL: `SELECT ... FROM Module.Entity [AS a] [[INNER|LEFT|RIGHT|FULL] [OUTER] JOIN
// a/Module.Assoc/Module.Entity AS b]... [WHERE ...] [GROUP BY ...] [ORDER BY ...]` turned into SQL over the object
// store. Paths `a/Attribute` (or a bare attribute of the first entity) become columns; `$Name` parameters are bound
// as statement parameters (a range as BETWEEN, a collection in `IN $Name`, an XPath request as `IN (ids)`, a collection
// with null also `IS NULL`); a comparison with a parameter that has no value is left out (TRUE); `SELECT *` gives the
// id and every stored attribute of the first entity.
package com.dravivo.basis.objectmanagement

import scala.collection.mutable

import com.dravivo.basis.connectionbus.requests.types.{CollectionValue, ParameterMap, RangeValue, SingleValue}
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest
import com.dravivo.systemwideinterfaces.core.meta.{IMetaObject, IMetaPrimitive}
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType

/** A computed column of a query (an aggregate), as an attribute of its type that no entity has. */
class ComputedColumn(name: String, primitiveType: PrimitiveType) extends IMetaPrimitive {
  def getName: String = name
  def getParent: IMetaObject = null
  def getType: PrimitiveType = primitiveType
  def isVirtual: Boolean = false
  def getEnumeration: com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration = null
  def getDefaultValue: String = null
  def shouldLocalizeDate: Boolean = true
}

/** The SQL of an OQL query, its parameters, and its columns (name and attribute or computed type, if the column has one). */
case class OqlSql(sql: String, params: Seq[Any], columns: Seq[(String, Option[IMetaPrimitive])], entity: IMetaObject)

class OQL(store: ObjectStore) {
  private val keywords = Set("SELECT", "DISTINCT", "FROM", "WHERE", "GROUP", "BY", "ORDER", "ASC", "DESC", "AND", "OR", "NOT",
    "IN", "LIKE", "IS", "NULL", "AS", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "ON", "HAVING", "COUNT", "SUM",
    "AVG", "MIN", "MAX", "CASE", "WHEN", "THEN", "ELSE", "END", "TRUE", "FALSE", "BETWEEN", "CAST", "COALESCE", "LIMIT", "OFFSET")

  private def tokenize(s: String): Vector[String] = {
    val tokens = Vector.newBuilder[String]
    var i = 0
    while (i < s.length) {
      val c = s.charAt(i)
      if (c.isWhitespace) i += 1
      else if (c == '\'') {
        var end = i + 1
        while (end < s.length && !(s.charAt(end) == '\'' && !(end + 1 < s.length && s.charAt(end + 1) == '\''))) end += (if (s.charAt(end) == '\'') 2 else 1)
        tokens += s.substring(i, end + 1); i = end + 1
      } else if (s.startsWith("<=", i) || s.startsWith(">=", i) || s.startsWith("!=", i) || s.startsWith("<>", i)) { tokens += s.substring(i, i + 2); i += 2 }
      else if ("(),=<>*+-/".indexOf(c) >= 0) { tokens += c.toString; i += 1 }
      else {
        val start = i
        while (i < s.length && (s.charAt(i).isLetterOrDigit || "._$".indexOf(s.charAt(i)) >= 0)) i += 1
        if (i == start) throw new XPathException(s"Unexpected '$c' in OQL: $s")
        tokens += s.substring(start, i)
      }
    }
    tokens.result()
  }

  private def upper(t: String) = t.toUpperCase

  def translate(oql: String, parameters: ParameterMap, subquery: String => (String, Seq[Any]) = _ => throw new XPathException("No subqueries")): OqlSql = {
    val tokens = tokenize(oql)
    def indexOfKeyword(k: String, from: Int = 0) = tokens.indexWhere(t => upper(t) == k, from)
    val fromAt = indexOfKeyword("FROM")
    if (upper(tokens.head) != "SELECT" || fromAt < 0) throw new XPathException(s"Not an OQL query: $oql")
    val fromEnd = Seq("WHERE", "GROUP", "ORDER", "HAVING").map(indexOfKeyword(_, fromAt)).filter(_ >= 0).minOption.getOrElse(tokens.size)

    // FROM: the entities by alias, as SQL
    val aliases = mutable.LinkedHashMap.empty[String, IMetaObject]
    val fromTokens = tokens.slice(fromAt + 1, fromEnd)
    val entity = store.entity(fromTokens.head)
    var rest = fromTokens.tail
    val mainAlias = rest match {
      case as +: a +: tail if upper(as) == "AS" => rest = tail; a
      case a +: tail if !keywords.contains(upper(a)) => rest = tail; a
      case _ => "o0"
    }
    aliases(mainAlias) = entity
    val fromSql = new StringBuilder(s"${store.unionOf(entity)} ${quote(mainAlias)}")
    var joins = 0
    while (rest.nonEmpty) {
      val joinAt = rest.indexWhere(t => upper(t) == "JOIN")
      if (joinAt < 0) throw new XPathException(s"Cannot read the FROM of OQL: $oql")
      val kind = rest.take(joinAt).map(upper).filterNot(_ == "OUTER").headOption.getOrElse("INNER")
      val path = rest.drop(joinAt + 1).takeWhile(t => upper(t) != "AS").mkString
      val alias = rest.drop(joinAt + 1).dropWhile(t => upper(t) != "AS").drop(1).head
      rest = rest.drop(joinAt + 1).dropWhile(t => upper(t) != "AS").drop(2)
      val Array(from, associationName, targetName) = path.split("/")
      val association = store.association(associationName).getOrElse(throw new XPathException(s"Unknown association $associationName"))
      val source = aliases(from)
      val target = store.entity(targetName)
      aliases(alias) = target
      val forward = source.isSubClassOf(association.getParent)
      val (s, t) = (quote(from), quote(alias))
      val sqlKind = if (kind == "INNER") "INNER" else kind + " OUTER"
      if (!association.isReferenceSet) {
        val on = if (forward) s"$s.${store.columnName(associationName)} = $t.ID" else s"$t.${store.columnName(associationName)} = $s.ID"
        fromSql ++= s" $sqlKind JOIN ${store.unionOf(target)} $t ON $on"
      } else {
        joins += 1
        val j = s"j$joins"
        val (near, far) = if (forward) ("PARENT", "CHILD") else ("CHILD", "PARENT")
        fromSql ++= s" $sqlKind JOIN ${store.setTableName(association)} $j ON $j.$near = $s.ID $sqlKind JOIN ${store.unionOf(target)} $t ON $t.ID = $j.$far"
      }
    }

    val params = mutable.Buffer.empty[Any]
    def column(alias: String, name: String): (String, Option[IMetaPrimitive]) = {
      val e = aliases.getOrElse(alias, throw new XPathException(s"Unknown alias $alias in OQL: $oql"))
      if (name.equalsIgnoreCase("ID")) (s"${quote(alias)}.ID", None)
      else Option(e.getMetaPrimitive(name)).map(p => (s"${quote(alias)}.${store.columnName(name)}", Some(p)))
        .orElse(store.association(name).map(_ => (s"${quote(alias)}.${store.columnName(name)}", None)))
        .getOrElse(throw new XPathException(s"Unknown attribute $name of ${e.getName} in OQL: $oql"))
    }

    /** The SQL of a run of OQL tokens, with its parameters. */
    def rewrite(ts: Vector[String]): (String, Option[IMetaPrimitive]) = {
      val out = mutable.Buffer.empty[String]
      var primitive: Option[IMetaPrimitive] = None
      var i = 0
      while (i < ts.size) {
        val t = ts(i)
        if (i + 2 < ts.size && ts(i + 1) == "/" && aliases.contains(t)) {
          val (c, p) = column(t, ts(i + 2)); out += c; primitive = p; i += 3
        } else if (t.startsWith("$")) {
          val name = t.drop(1)
          val inList = out.lastOption.exists(o => upper(o) == "IN")
          parameters.values.get(name) match {
            case None =>
              val boundary = out.lastIndexWhere(o => Set("AND", "OR", "WHERE", "HAVING", "(").contains(upper(o)))
              val dropped = out.drop(boundary + 1)
              out.remove(boundary + 1, dropped.size)
              params.remove(params.size - dropped.count(_.contains("?")), dropped.count(_.contains("?")))
              out += "TRUE"
            case Some(SingleValue(r: IGetRequest)) =>
              val (sql, ps) = subquery(r.getQuery)
              if (out.lastOption.contains("=")) out.remove(out.size - 1)
              out += s"IN ($sql)"; params ++= ps
            case Some(CollectionValue(vs)) if vs.exists(v => v == null || v.isInstanceOf[IGetRequest]) =>
              if (out.lastOption.exists(o => o == "=" || upper(o) == "IN")) out.remove(out.size - 1)
              val col = out.remove(out.size - 1)
              val values = vs.filterNot(v => v == null || v.isInstanceOf[IGetRequest])
              params ++= values
              val parts = (if (values.isEmpty) Nil else Seq(col + values.map(_ => "?").mkString(" IN (", ", ", ")"))) ++
                vs.collect { case r: IGetRequest => val (sql, ps) = subquery(r.getQuery); params ++= ps; s"$col IN ($sql)" } ++
                (if (vs.contains(null)) Seq(s"$col IS NULL") else Nil)
              out += parts.mkString("(", " OR ", ")")
            case Some(SingleValue(v)) => out += "?"; params += v
            case Some(RangeValue(b, e)) =>
              if (out.lastOption.exists(o => o == "=" || upper(o) == "IN")) out.remove(out.size - 1)
              out += "BETWEEN ? AND ?"; params += b; params += e
            case Some(CollectionValue(vs)) =>
              if (!inList) { if (out.lastOption.contains("=")) out.remove(out.size - 1); out += "IN" }
              out += vs.map(_ => "?").mkString("(", ", ", ")"); params ++= vs
          }
          i += 1
        } else if (!keywords.contains(upper(t)) && t.headOption.exists(_.isLetter) && entity.getMetaPrimitive(t) != null
                   && !ts.lift(i + 1).contains("(")) {
          val (c, p) = column(mainAlias, t); out += c; primitive = p; i += 1
        } else if (t.startsWith("'")) { out += t; i += 1 }
        else { out += t; i += 1 }
      }
      (out.mkString(" "), primitive)
    }

    // SELECT: the columns
    val selectTokens = tokens.slice(1, fromAt)
    val distinct = selectTokens.headOption.exists(t => upper(t) == "DISTINCT")
    val items = splitOnCommas(if (distinct) selectTokens.tail else selectTokens)
    val columns = mutable.Buffer.empty[(String, Option[IMetaPrimitive])]
    val selectSql = items.flatMap { item =>
      if (item == Vector("*")) {
        columns += (("ID", None))
        (s"${quote(mainAlias)}.ID AS ${quote("ID")}") +: store.storedPrimitives(entity).map { p =>
          columns += ((p.getName, Some(p)))
          s"${quote(mainAlias)}.${store.columnName(p.getName)} AS ${quote(p.getName)}"
        }
      } else {
        val asAt = item.lastIndexWhere(t => upper(t) == "AS")
        val (expression, name) = if (asAt > 0) (item.take(asAt), item(asAt + 1)) else (item, item.last)
        val (sql, primitive) = rewrite(expression)
        // An aggregate's column has the type the query gives it, whatever its values.
        val computed = expression.headOption.map(upper).collect {
          case "COUNT" => PrimitiveType.Long
          case "AVG" => PrimitiveType.Decimal
          case "SUM" => if (primitive.forall(_.getType == PrimitiveType.Decimal)) PrimitiveType.Decimal else PrimitiveType.Long
        }
        columns += ((name, computed.map(new ComputedColumn(name, _)).orElse(primitive)))
        Seq(s"$sql AS ${quote(name)}")
      }
    }
    val tail = rewrite(tokens.drop(fromEnd))._1
    OqlSql(s"SELECT ${if (distinct) "DISTINCT " else ""}${selectSql.mkString(", ")} FROM $fromSql $tail", params.toSeq, columns.toSeq, entity)
  }

  private def quote(name: String) = "\"" + name + "\""

  private def splitOnCommas(ts: Vector[String]): Seq[Vector[String]] = {
    val parts = mutable.Buffer(Vector.newBuilder[String])
    var depth = 0
    ts.foreach {
      case "(" => depth += 1; parts.last += "("
      case ")" => depth -= 1; parts.last += ")"
      case "," if depth == 0 => parts += Vector.newBuilder[String]
      case t => parts.last += t
    }
    parts.map(_.result()).toSeq
  }
}
