// Stand-in for the host's model store: reads the app's model file (appDir/model.json) and fills the program's Model*
// classes from it.
//
// Model file format (JSON):
//   { "Project": {"DeploymentID": ..., "RuntimeVersion": ...},
//     "Languages": ["en_US", ...], "SystemTexts": {"<system text name>": <text>, ...},
//     "DomainModel": {"Entities": [{"Name": "Mod.E", "Generalization": "System.Image", "Persistable": true, "Owner": true (System.owner),
//                                   "Attributes": [{"Name", "Type" (PrimitiveType name), "Virtual", "Enumeration", "Default", "Length"}]}],
//                     "Associations": [{"Name", "Parent", "Child", "Type": "Reference" | "ReferenceSet"}],
//                     "Enumerations": [{"Name", "Values": [{"Key", "Caption": <text>}]}]},
//     "UserRoles": [{"Name", "ModuleRoles": [...]}], "Users": [{"Name", "Password", "UserRoles": [...]}],
//     "Security": {"SecurityLevel": "CheckEverything" | "Prototype" | "CheckNothing"},
//     "ProjectSettings": <element>, "Navigation": <element>,
//     "Modules": [{"Name": "Mod", "Documents": [<element>, ...]}] }
//   <element> = {"$type": "forms.ModelPage", "$id": "<uuid>", "<PropertyName>": <value>, ...}: "$type" is the class
//     (package below com.dravivo.webui.model / com.dravivo.model / com.dravivo.nativeui.model, or fully qualified), and
//     may be left out where the property's declared class is concrete; "$id" may be left out (a stable id is derived
//     from the holder's id and the property). Property names are the @ModelProperty names.
//   <value> = string | number | boolean | null | [values] | <element> | <text>; an enum value is its constant name or
//     its model string ("Multi"); a property marked isPointer holds the "$id" of the element it points to.
//   <text> = {"en_US": "...", ...} (optionally with "$id"); its id is the text key of getTranslation.
// Main-style classes (constructor (id, container)) are filled field by field by reflection on their @ModelProperty
// fields; 002-style classes are built by their companion apply(id, container, data).
package com.dravivo.modelstorage

import java.io.File
import java.lang.reflect.{Field, Modifier, ParameterizedType, Type}
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.UUID

import com.dravivo.basis.connectionbus.requests.{MetaAssociationSchema, RetrievalSchema}
import com.dravivo.model.projects.{ModelModule, ModelProject}
import com.dravivo.model.settings.ModelProjectSettings
import com.dravivo.model.texts.ModelText
import com.dravivo.model.microflows.ModelMicroflow
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaEnumeration, IMetaObject}
import spray.json._

import scala.collection.mutable
import scala.jdk.CollectionConverters._

case class AppUserRole(name: String, moduleRoles: Seq[String])
case class AppUser(name: String, password: String, userRoles: Seq[String])

class ProjectModelStore(appDir: File) {
  private val json = new String(Files.readAllBytes(new File(appDir, "model.json").toPath), StandardCharsets.UTF_8).parseJson.asJsObject
  private val texts = mutable.LinkedHashMap.empty[String, Map[String, String]]
  private val elements = mutable.ArrayBuffer.empty[ModelElement]
  private val elementsById = mutable.HashMap.empty[UUID, ModelElement]
  private val pointers = mutable.ArrayBuffer.empty[() => Unit]

  private val projectJson = json.fields("Project").asJsObject
  private val project = new ModelProject(UUID.nameUUIDFromBytes("project".getBytes), string(projectJson, "DeploymentID"), string(projectJson, "RuntimeVersion"))
  private val languages: Seq[String] = json.fields.get("Languages").map(_.convertTo[Seq[String]](DefaultJsonProtocol.immSeqFormat(DefaultJsonProtocol.StringJsonFormat))).getOrElse(Seq("en_US"))
  private val systemTextKeys: Map[String, String] = json.fields.get("SystemTexts").map(_.asJsObject.fields.map { case (name, text) => name -> textKey(name, text) }).getOrElse(Map.empty)
  private val domainModel = new DomainModel(json.fields.get("DomainModel").map(_.asJsObject).getOrElse(JsObject.empty), textKey)

  val userRoles: Seq[AppUserRole] = objects("UserRoles").map(r => AppUserRole(string(r, "Name"), strings(r, "ModuleRoles")))
  val users: Seq[AppUser] = objects("Users").map(u => AppUser(string(u, "Name"), string(u, "Password"), strings(u, "UserRoles")))

  private val moduleList: List[ModelModule] = objects("Modules").toList.map { m =>
    val name = string(m, "Name")
    val module = new ModelModule(UUID.nameUUIDFromBytes(("module:" + name).getBytes), project, name)
    register(module)
    module.setDocuments(m.fields.get("Documents").collect { case JsArray(docs) => docs.zipWithIndex.map { case (d, i) =>
      readElement(d.asJsObject, classOf[ModelElement], module, s"${module.id}/Documents/$i") }.toList }.getOrElse(Nil))
    module
  }
  project.setModules(moduleList)
  private val projectSettings = json.fields.get("ProjectSettings").map(s => readElement(s.asJsObject, classOf[ModelProjectSettings], project, "settings").asInstanceOf[ModelProjectSettings])
  private val navigation = json.fields.get("Navigation").map(n => readElement(n.asJsObject, classOf[ModelElement], project, "navigation"))
  pointers.foreach(_.apply())

  // ---- the project and its documents

  def getProject: ModelProject = project
  def modules(): List[ModelModule] = moduleList
  def getProjectSettings: ModelProjectSettings = projectSettings.orNull
  /** The navigation document (own class of the program). */
  /** The project's security level ("Security": {"SecurityLevel": "CheckEverything" (the default) | "Prototype" | ...}). */
  def getSecurity: com.dravivo.model.security.ModelProjectSecurity = new com.dravivo.model.security.ModelProjectSecurity(
    com.dravivo.model.security.ModelSecurityLevel.valueOf(json.fields.get("Security").map(s => string(s.asJsObject, "SecurityLevel"))
      .filter(_ != null).getOrElse("CheckEverything").toUpperCase))
  def getUserRoles: java.util.Map[String, AppUserRole] = userRoles.map(r => r.name -> r).toMap.asJava
  def getNavigationDocument: ModelElement = navigation.orNull
  /** Every element of the model that is a `cls`, documents and their parts alike, in model order. */
  def getAllOfType[T](cls: Class[T]): Seq[T] = elements.toSeq.collect { case e if cls.isInstance(e) => cls.cast(e) }
  /** Microflows by qualified name ("Mod.Flow"). */
  def getMicroflows: java.util.Map[String, ModelMicroflow] = getAllOfType(classOf[ModelMicroflow]).map(m => m.getQualifiedName -> m).toMap.asJava

  // ---- texts

  def getLanguages: Seq[String] = languages
  def getDefaultLanguageCode: String = languages.head
  /** System text name -> text key. */
  def getSystemTextKeyMapping: java.util.Map[String, String] = systemTextKeys.asJava
  /** The pattern of a custom date format (the app keeps one pattern for all languages); "" for the other formats. */
  def getCustomDateFormatPattern(languageCode: String, format: MxDateFormat, customPattern: String): String =
    if (format == MxDateFormat.CUSTOM) Option(customPattern).getOrElse("") else ""
  def getTranslation(languageCode: String, textKey: String): Option[String] = texts.get(textKey).flatMap(_.get(languageCode))

  // ---- the domain model

  def getMetaObject(name: String): IMetaObject = domainModel.entity(name)
  def getMetaObjects: Seq[IMetaObject] = domainModel.entities.values.toSeq.sortBy(_.getName)
  def getMetaAssociation(name: String): IMetaAssociation =
    domainModel.associations.getOrElse(name, throw new IllegalArgumentException("Unknown association '" + name + "'"))
  def getMetaEnumeration(name: String): Option[IMetaEnumeration] = domainModel.enumerations.get(name)
  def isSubClassOf(superName: String, subName: String): Boolean = domainModel.isSubClassOf(superName, subName)
  def createRetrievalSchema(): RetrievalSchema = new RetrievalSchema
  def createMetaAssociationSchema(associationName: String, schema: IRetrievalSchema): MetaAssociationSchema = schema match {
    case own: RetrievalSchema => new MetaAssociationSchema(associationName, own)
    case other => val copy = new RetrievalSchema; copy.copyFrom(other); new MetaAssociationSchema(associationName, copy)
  }

  // ---- reading

  private def string(o: JsObject, key: String): String = o.fields.get(key).collect { case JsString(s) => s }.orNull
  private def strings(o: JsObject, key: String): Seq[String] = o.fields.get(key).collect { case JsArray(a) => a.collect { case JsString(s) => s } }.getOrElse(Vector.empty)
  private def objects(key: String): Seq[JsObject] = json.fields.get(key).collect { case JsArray(a) => a.map(_.asJsObject) }.getOrElse(Vector.empty)

  private def register(element: ModelElement): Unit = {
    elements += element
    if (element.id != null) elementsById(element.id) = element
  }

  /** Stores the translations of a text and gives its key. */
  private def textKey(seed: String, text: JsValue): String = {
    val o = text.asJsObject
    val key = o.fields.get("$id").collect { case JsString(s) => s }.getOrElse(UUID.nameUUIDFromBytes(("text:" + seed).getBytes).toString)
    texts(key) = o.fields.collect { case (lang, JsString(s)) if lang != "$id" => lang -> s }
    key
  }

  private def idOf(o: JsObject, seed: String): UUID =
    o.fields.get("$id").collect { case JsString(s) => UUID.fromString(s) }.getOrElse(UUID.nameUUIDFromBytes(seed.getBytes))

  private def elementClass(o: JsObject, declared: Class[_]): Class[_] = o.fields.get("$type") match {
    case Some(JsString(name)) =>
      val candidates = Seq(name, "com.dravivo.webui.model." + name, "com.dravivo.model." + name, "com.dravivo.nativeui.model." + name)
      candidates.view.flatMap(n => scala.util.Try(Class.forName(n)).toOption).headOption
        .getOrElse(throw new IllegalArgumentException("Unknown model element type '" + name + "'"))
    case _ if !Modifier.isAbstract(declared.getModifiers) => declared
    case _ => throw new IllegalArgumentException("Model element of abstract type " + declared.getName + " needs a \"$type\": " + o.compactPrint.take(200))
  }

  /** Reads an element held by `holder` (null while a 002-style holder is being built). */
  private def readElement(o: JsObject, declared: Class[_], holder: ModelElement, seed: String): ModelElement = {
    val cls = elementClass(o, declared)
    val id = idOf(o, seed)
    val properties = ModelProperties.of(cls)
    val values = o.fields.filter { case (key, _) => !key.startsWith("$") }
    values.keys.find(k => !properties.contains(k)).foreach(k => throw new IllegalArgumentException(cls.getName + " has no model property '" + k + "'"))
    val element = ModelProperties.companionApply(cls) match {
      case Some(apply) => // 002 style: companion apply(id, container, data)
        // Its parts are read before it exists: main-style parts get no container.
        val data = new java.util.HashMap[String, AnyRef]
        properties.foreach { case (key, property) =>
          data.put(key, values.get(key).map(v => convert(v, property, null, s"$id/$key", setPointer = None)).getOrElse(emptyValue(property.field.getType)))
        }
        apply(id, new LazyContainer, data)
      case None => // main style: constructor (id, container), then the @ModelProperty fields
        val instance = cls.getConstructor(Predef.classOf[UUID], Predef.classOf[ModelElement]).newInstance(id, holder).asInstanceOf[ModelElement]
        values.foreach { case (key, value) =>
          val property = properties(key)
          val converted = convert(value, property, instance, s"$id/$key", setPointer = Some(target => property.field.set(instance, target)))
          if (!property.isPointer) property.field.set(instance, converted)
        }
        instance
    }
    register(element)
    element
  }

  private def emptyValue(cls: Class[_]): AnyRef =
    if (cls == Predef.classOf[java.util.List[_]]) new java.util.ArrayList[AnyRef]
    else if (cls.isAssignableFrom(Predef.classOf[Vector[_]])) Vector.empty
    else null

  private def convert(value: JsValue, property: ModelProperties.Property, holder: ModelElement, seed: String, setPointer: Option[AnyRef => Unit]): AnyRef =
    if (property.isPointer) {
      val target = value match { case JsString(s) => UUID.fromString(s); case other => throw new IllegalArgumentException("Pointer must be an id: " + other) }
      setPointer.foreach(set => pointers += (() => set(elementsById.getOrElse(target, throw new IllegalArgumentException("Pointer to unknown element " + target)))))
      null
    } else convertTo(value, property.field.getGenericType, property.elementType, holder, seed)

  private def convertTo(value: JsValue, tpe: Type, elementType: Class[_], holder: ModelElement, seed: String): AnyRef = {
    val cls: Class[_] = tpe match {
      case p: ParameterizedType => p.getRawType.asInstanceOf[Class[_]]
      case c: Class[_] => c
      case _ => Predef.classOf[Object]
    }
    def elementTypeOf: Type = tpe match {
      case p: ParameterizedType if elementType == Predef.classOf[Object] => p.getActualTypeArguments()(0)
      case _ => elementType
    }
    (value, cls) match {
      case (JsNull, _) => null
      case (JsArray(items), c) if c == Predef.classOf[java.util.List[_]] =>
        val list = new java.util.ArrayList[AnyRef]
        items.zipWithIndex.foreach { case (item, i) => list.add(convertTo(item, elementTypeOf, Predef.classOf[Object], holder, s"$seed/$i")) }
        list
      case (JsArray(items), c) if c.isAssignableFrom(Predef.classOf[Vector[_]]) =>
        items.zipWithIndex.map { case (item, i) => convertTo(item, elementTypeOf, Predef.classOf[Object], holder, s"$seed/$i") }
      case (JsString(s), c) if c == Predef.classOf[String] || c == Predef.classOf[Object] => s
      case (JsNumber(n), c) if c == Predef.classOf[String] => n.toString
      case (JsString(s), c) if c == Predef.classOf[UUID] => UUID.fromString(s)
      case (JsString(s), c) if c.isEnum =>
        c.getEnumConstants.find(e => e.asInstanceOf[Enum[_]].name.equalsIgnoreCase(s) ||
          scala.util.Try(e.getClass.getMethod("stringValue").invoke(e)).toOption.contains(s))
          .getOrElse(throw new IllegalArgumentException(s"No value '$s' in ${c.getName}")).asInstanceOf[AnyRef]
      case (JsString(s), c) => // host enum-like class: a constant under the upper-case name
        c.getMethod(s.toUpperCase).invoke(null)
      case (JsNumber(n), c) if c == java.lang.Integer.TYPE || c == Predef.classOf[java.lang.Integer] => Int.box(n.toIntExact)
      case (JsNumber(n), c) if c == java.lang.Long.TYPE || c == Predef.classOf[java.lang.Long] => Long.box(n.toLongExact)
      case (JsNumber(n), c) if c == java.lang.Double.TYPE || c == Predef.classOf[java.lang.Double] => Double.box(n.toDouble)
      case (JsNumber(n), c) if c == Predef.classOf[java.math.BigDecimal] => n.bigDecimal
      case (JsNumber(n), _) => if (n.isValidInt) Int.box(n.toInt) else n.bigDecimal
      case (JsBoolean(b), _) => Boolean.box(b)
      case (o: JsObject, c) if c == Predef.classOf[ModelText] =>
        val key = textKey(seed, o)
        new ModelText(UUID.fromString(key), new LazyContainer, texts(key))
      case (o: JsObject, c) => readElement(o, c, holder, seed)
      case (other, c) => throw new IllegalArgumentException(s"Cannot read $other as ${c.getName}")
    }
  }
}

/** The @ModelProperty members of a model class, read once per class through Scala reflection. */
private[modelstorage] object ModelProperties {
  import scala.reflect.runtime.universe.{Constant, Literal, runtimeMirror, typeOf}

  case class Property(name: String, field: Field, elementType: Class[_], isPointer: Boolean)

  private val mirror = runtimeMirror(getClass.getClassLoader)
  private val cache = mutable.HashMap.empty[Class[_], Map[String, Property]]

  def of(cls: Class[_]): Map[String, Property] = synchronized {
    cache.getOrElseUpdate(cls, {
      val classSymbol = mirror.classSymbol(cls)
      val annotated = classSymbol.baseClasses.flatMap(_.info.decls.filter(d => d.isTerm && !d.isMethod)) ++
        classSymbol.primaryConstructor.asMethod.paramLists.flatten
      annotated.flatMap { symbol =>
        symbol.annotations.find(_.tree.tpe =:= typeOf[ModelProperty]).map { annotation =>
          // Arguments come in declaration order; one left at its default is a reference to the default.
          val args = annotation.tree.children.tail
          val name = args.head match { case Literal(Constant(n: String)) => n }
          val elementType = args(1) match { case Literal(Constant(t: scala.reflect.runtime.universe.Type)) => mirror.runtimeClass(t); case _ => classOf[Object] }
          val isPointer = args(2) match { case Literal(Constant(b: Boolean)) => b; case _ => false }
          name -> Property(name, field(cls, symbol.name.toString.trim), elementType, isPointer)
        }
      }.toMap
    })
  }

  private def field(cls: Class[_], name: String): Field =
    Iterator.iterate[Class[_]](cls)(_.getSuperclass).takeWhile(_ != null)
      .flatMap(c => c.getDeclaredFields.find(_.getName == name)).nextOption()
      .map { f => f.setAccessible(true); f }
      .getOrElse(throw new IllegalStateException("No field '" + name + "' in " + cls.getName))

  /** The companion's apply(id, container, data) of a 002-style class. */
  def companionApply(cls: Class[_]): Option[(UUID, LazyContainer, java.util.Map[String, AnyRef]) => ModelElement] =
    scala.util.Try(Class.forName(cls.getName + "$")).toOption.flatMap { companion =>
      companion.getMethods.find(m => m.getName == "apply" && m.getParameterTypes.toSeq == Seq(classOf[UUID], classOf[LazyContainer], classOf[ModelData]))
        .map(m => (id: UUID, container: LazyContainer, data: java.util.Map[String, AnyRef]) =>
          m.invoke(companion.getField("MODULE$").get(null), id, container, new ModelData(data)).asInstanceOf[ModelElement])
    }
}
