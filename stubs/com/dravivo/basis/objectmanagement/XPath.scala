// Stand-in for the host's XPath queries: `//Module.Entity[constraint]...` turned into SQL over the object store,
// every value a statement parameter. Constraints: and, or, not(...), parentheses, comparisons (= != < <= > >=) of
// an attribute, `id` or an association with a literal ('text', number, true(), false(), empty, '[%CurrentUser%]',
// '[%CurrentDateTime%]'), contains / starts-with / ends-with, and paths over associations
// (`Module.Assoc/Module.Entity/Attr = ...` or `Module.Assoc/Module.Entity[...]`) in either direction.
package com.dravivo.basis.objectmanagement

import scala.collection.mutable

import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.meta.{IMetaObject, IMetaPrimitive}
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType

class XPathException(message: String) extends com.dravivo.systemwideinterfaces.DravivoRuntimeException(message)

/** A query: the SQL of the ids (and columns) of matching objects, and its parameters. */
case class SqlQuery(entity: IMetaObject, alias: String, from: String, where: String, params: Seq[Any])

class XPath(store: ObjectStore, context: IContext) {
  private sealed trait Token
  private case class Word(text: String) extends Token
  private case class Text(text: String) extends Token
  private case class Num(text: String) extends Token
  private case class Sym(text: String) extends Token

  private def tokenize(s: String): Vector[Token] = {
    val tokens = Vector.newBuilder[Token]
    var i = 0
    while (i < s.length) {
      val c = s.charAt(i)
      if (c.isWhitespace) i += 1
      else if (c == '\'' || c == '"') {
        val end = s.indexOf(c, i + 1)
        if (end < 0) throw new XPathException(s"Unclosed text in XPath: $s")
        tokens += Text(s.substring(i + 1, end)); i = end + 1
      } else if (s.startsWith("//", i)) { tokens += Sym("//"); i += 2 }
      else if (s.startsWith("!=", i) || s.startsWith("<=", i) || s.startsWith(">=", i)) { tokens += Sym(s.substring(i, i + 2)); i += 2 }
      else if ("[]()=<>/,".indexOf(c) >= 0) { tokens += Sym(c.toString); i += 1 }
      else if (c.isDigit || (c == '-' && i + 1 < s.length && s.charAt(i + 1).isDigit)) {
        val start = i; i += 1
        while (i < s.length && (s.charAt(i).isDigit || s.charAt(i) == '.')) i += 1
        tokens += Num(s.substring(start, i))
      } else {
        val start = i
        while (i < s.length && (s.charAt(i).isLetterOrDigit || "._-%".indexOf(s.charAt(i)) >= 0)) i += 1
        if (i == start) throw new XPathException(s"Unexpected '$c' in XPath: $s")
        tokens += Word(s.substring(start, i))
      }
    }
    tokens.result()
  }

  private var tokens: Vector[Token] = Vector.empty
  private var pos = 0
  private val params = mutable.Buffer.empty[Any]
  private var aliases = 0

  private def peek: Option[Token] = tokens.lift(pos)
  private def next(): Token = { val t = tokens.lift(pos).getOrElse(throw new XPathException("Unexpected end of XPath")); pos += 1; t }
  private def expect(sym: String): Unit = next() match {
    case Sym(`sym`) =>
    case other => throw new XPathException(s"Expected '$sym' but found $other")
  }
  private def isSym(sym: String) = peek.contains(Sym(sym))
  private def isWord(word: String) = peek.contains(Word(word))

  /** The query of `//Entity[...][...]`. */
  def parse(xpath: String): SqlQuery = {
    tokens = tokenize(xpath)
    pos = 0
    expect("//")
    val entity = entityNamed(next())
    val alias = newAlias()
    val where = constraints(entity, alias)
    if (pos < tokens.size) throw new XPathException(s"Unexpected ${tokens(pos)} in XPath: $xpath")
    SqlQuery(entity, alias, s"${store.unionOf(entity)} $alias", if (where.isEmpty) "TRUE" else where.mkString(" AND "), params.toSeq)
  }

  private def entityNamed(t: Token): IMetaObject = t match {
    case Word(name) => store.entity(name)
    case other => throw new XPathException(s"Expected an entity but found $other")
  }

  private def newAlias(): String = { aliases += 1; "o" + aliases }

  private def constraints(entity: IMetaObject, alias: String): Seq[String] = {
    val result = mutable.Buffer.empty[String]
    while (isSym("[")) {
      next()
      result += "(" + or(entity, alias) + ")"
      expect("]")
    }
    result.toSeq
  }

  private def or(entity: IMetaObject, alias: String): String = {
    val parts = mutable.Buffer(and(entity, alias))
    while (isWord("or")) { next(); parts += and(entity, alias) }
    parts.mkString("(", " OR ", ")")
  }

  private def and(entity: IMetaObject, alias: String): String = {
    val parts = mutable.Buffer(unary(entity, alias))
    while (isWord("and")) { next(); parts += unary(entity, alias) }
    parts.mkString("(", " AND ", ")")
  }

  private def unary(entity: IMetaObject, alias: String): String = peek match {
    case Some(Sym("(")) => next(); val e = or(entity, alias); expect(")"); e
    case Some(Word("not")) if tokens.lift(pos + 1).contains(Sym("(")) =>
      next(); expect("("); val e = or(entity, alias); expect(")"); s"NOT $e"
    case Some(Word("true")) => next(); expect("("); expect(")"); "TRUE"
    case Some(Word("false")) => next(); expect("("); expect(")"); "FALSE"
    case Some(Word(f @ ("contains" | "starts-with" | "ends-with"))) =>
      next(); expect("(")
      val (column, primitive) = attributeColumn(entity, alias, next())
      expect(",")
      val text = literal(primitive).map(_.toString).getOrElse("")
      expect(")")
      params += (f match { case "contains" => s"%${escape(text)}%"; case "starts-with" => s"${escape(text)}%"; case _ => s"%${escape(text)}" })
      s"LOWER($column) LIKE LOWER(?) ESCAPE '\\'"
    case _ => path(entity, alias)
  }

  private def escape(s: String) = s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")

  /** A comparison, or a path over associations ending in a comparison or in an entity with constraints. */
  private def path(entity: IMetaObject, alias: String): String = next() match {
    case Word("id") => comparison(s"$alias.ID", None)
    case Word(name) if entity.getMetaPrimitive(name) != null && !entity.getMetaPrimitive(name).isVirtual =>
      comparison(s"$alias.${store.columnName(name)}", Some(entity.getMetaPrimitive(name)))
    case Word(name) if store.association(name).isDefined =>
      val association = store.association(name).get
      val forward = entity.isSubClassOf(association.getParent)
      if (!forward && !entity.isSubClassOf(association.getChild))
        throw new XPathException(s"Association '$name' does not belong to '${entity.getName}'")
      val target = store.entity((if (forward) association.getChild else association.getParent).getName)
      def ids(condition: String, targetAlias: String): String = (forward, association.isReferenceSet) match {
        case (true, false) => s"$alias.${store.columnName(name)} IN (SELECT $targetAlias.ID FROM ${store.unionOf(target)} $targetAlias WHERE $condition)"
        case (false, false) => s"$alias.ID IN (SELECT $targetAlias.${store.columnName(name)} FROM ${store.unionOf(target)} $targetAlias WHERE $condition)"
        case (true, true) => s"$alias.ID IN (SELECT PARENT FROM ${store.setTableName(association)} WHERE CHILD IN (SELECT $targetAlias.ID FROM ${store.unionOf(target)} $targetAlias WHERE $condition))"
        case (false, true) => s"$alias.ID IN (SELECT CHILD FROM ${store.setTableName(association)} WHERE PARENT IN (SELECT $targetAlias.ID FROM ${store.unionOf(target)} $targetAlias WHERE $condition))"
      }
      if (isSym("/")) {
        next()
        val stepEntity = entityNamed(next())
        val targetAlias = newAlias()
        val specialization = if (stepEntity.getName == target.getName) Nil
          else Seq(store.tablesOf(stepEntity.getName).map(e => s"$targetAlias.ID IN (SELECT ID FROM ${store.tableName(e.getName)})").mkString("(", " OR ", ")"))
        val inner = constraints(stepEntity, targetAlias) ++ specialization
        val rest = if (isSym("/")) { next(); Seq(path(stepEntity, targetAlias)) } else Nil
        ids((inner ++ rest).mkString("(", " AND ", ")").replace("()", "TRUE"), targetAlias)
      } else if (!forward) {
        val targetAlias = newAlias()
        val op = operator()
        literal(None) match {
          case None => (if (op == "=") "NOT " else "") + ids("TRUE", targetAlias)
          case Some(id) =>
            params += id
            (if (op == "=") "" else "NOT ") + ids(s"$targetAlias.ID = ?", targetAlias)
        }
      } else if (association.isReferenceSet) {
        val op = operator()
        literal(None) match {
          case None => (if (op == "=") "NOT " else "") + s"$alias.ID IN (SELECT PARENT FROM ${store.setTableName(association)})"
          case Some(id) =>
            params += id
            (if (op == "=") "" else "NOT ") + s"$alias.ID IN (SELECT PARENT FROM ${store.setTableName(association)} WHERE CHILD = ?)"
        }
      } else comparison(s"$alias.${store.columnName(name)}", None)
    case other => throw new XPathException(s"Unknown member $other of '${entity.getName}'")
  }

  private def operator(): String = next() match {
    case Sym(op @ ("=" | "!=" | "<" | "<=" | ">" | ">=")) => op
    case other => throw new XPathException(s"Expected a comparison but found $other")
  }

  private def comparison(column: String, primitive: Option[IMetaPrimitive]): String = {
    val op = operator()
    literal(primitive) match {
      case None => if (op == "=") s"$column IS NULL" else if (op == "!=") s"$column IS NOT NULL" else "FALSE"
      case Some(value) =>
        params += value
        val sqlOp = if (op == "!=") "<>" else op
        if (op == "!=") s"($column $sqlOp ? OR $column IS NULL)" else s"$column $sqlOp ?"
    }
  }

  private def attributeColumn(entity: IMetaObject, alias: String, t: Token): (String, Option[IMetaPrimitive]) = t match {
    case Word(name) if entity.getMetaPrimitive(name) != null => (s"$alias.${store.columnName(name)}", Some(entity.getMetaPrimitive(name)))
    case other => throw new XPathException(s"Unknown attribute $other of '${entity.getName}'")
  }

  /** A literal as a value of the attribute's type; None for `empty`. */
  private def literal(primitive: Option[IMetaPrimitive]): Option[Any] = {
    val raw: Option[String] = next() match {
      case Word("empty") => None
      case Word("true") => expect("("); expect(")"); Some("true")
      case Word("false") => expect("("); expect(")"); Some("false")
      case Text("[%CurrentUser%]") => Some(context.getSession.getUserName)
      case Text("[%CurrentDateTime%]") => Some(System.currentTimeMillis().toString)
      case Text(s) => Some(s)
      case Num(n) => Some(n)
      case other => throw new XPathException(s"Expected a value but found $other")
    }
    raw.map { text =>
      primitive.map(_.getType) match {
        case None => java.lang.Long.valueOf(text.toLong)
        case Some(PrimitiveType.Integer) => Integer.valueOf(text.toInt)
        case Some(PrimitiveType.Long | PrimitiveType.AutoNumber) => java.lang.Long.valueOf(text.toLong)
        case Some(PrimitiveType.Decimal) => new java.math.BigDecimal(text)
        case Some(PrimitiveType.Boolean) => java.lang.Boolean.valueOf(text.toBoolean)
        case Some(PrimitiveType.DateTime) => new java.util.Date(text.toLong)
        case _ => text
      }
    }
  }
}
