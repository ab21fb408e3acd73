// Stand-in for the host's runtime, main component and core, as far as the program calls them.
package com.dravivo.basis.component

import java.util.Locale

import scala.jdk.CollectionConverters._

import com.dravivo.basis.action.{Context, ContextImpl}
import com.dravivo.basis.conf.Configuration
import com.dravivo.basis.connectionbus.ConnectionBus
import com.dravivo.basis.session.{Session, SessionManager}
import com.dravivo.logging.{ILogNode, Logging}
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.systemwideinterfaces.core.{IContext, ILanguage}

/**
 * Builds a local runtime in which every service reads the project model store. LocalComponent
 * creates the connection bus (the "database" setting, or an in-memory H2 database), the core, the
 * session manager and the scheme manager. A DravivoRuntime registers itself with its component
 * when built, so runtime() is null until then. InternalCore looks up texts, locales, meta objects
 * and data types in the store: a missing translation gives back the key, and a context without a
 * user gets the default language. Languages whose code before "_" is ar, fa, he or ur are
 * right-to-left. System contexts are sudo, each with a new session and its own feedback list.
 */
class Language(val getCode: String, val isRightToLeft: Boolean) extends ILanguage

class I18NModule(modelStore: ProjectModelStore) {
  private val rightToLeft = Set("ar", "fa", "he", "ur")
  val getLanguages: Seq[ILanguage] = modelStore.getLanguages.map(code => new Language(code, rightToLeft.contains(code.takeWhile(_ != '_'))))
  def getDefaultLanguage: ILanguage = getLanguages.find(_.getCode == modelStore.getDefaultLanguageCode).get
}

class LocalComponent(val configuration: Configuration, modelStore: ProjectModelStore) {
  val connectionBus = new ConnectionBus(configuration.getSetting("database", "jdbc:h2:mem:app;DB_CLOSE_DELAY=-1"))
  val core = new InternalCore(this)
  val sessionManager = new SessionManager(this)
  private val scheme = new com.dravivo.basis.objectmanagement.SchemeManager(core)
  def schemeManager(): com.dravivo.basis.objectmanagement.SchemeManager = scheme
  private lazy val actions = new com.dravivo.basis.actionmanagement.ActionManager(core)
  def actionManager(): com.dravivo.basis.actionmanagement.ActionManager = actions
  def store(): ProjectModelStore = modelStore
  def projectStore: ProjectModelStore = modelStore
  @volatile private var hostRuntime: DravivoRuntime = _
  def runtime(): DravivoRuntime = hostRuntime
  private[component] def setRuntime(r: DravivoRuntime): Unit = hostRuntime = r
}

class InternalCore(val component: LocalComponent) extends com.dravivo.core.ICore
    with CoreObjects with CoreMicroflows with CoreQueries with CoreFiles {
  def getConfiguration: Configuration = component.configuration
  def getLogger(name: String): ILogNode = Logging.getLogger(name)
  def getLocale(languageCode: String): Locale = Locale.forLanguageTag(languageCode.replace('_', '-'))

  /** The text of a model text (by its key) or of a system text in the language; the key itself when it has none. */
  def getInternationalizedString(languageCode: String, key: String): String =
    component.store().getTranslation(languageCode, key).getOrElse(key)

  /** The locale and the texts of the language of a context's user (the app's default language when it has none). */
  def getLocale(context: IContext): Locale = getLocale(languageOf(context))
  /** The text in the language of the context's user, its {1}, {2}, ... filled with the arguments in order. */
  @scala.annotation.varargs
  def getInternationalizedString(context: IContext, key: String, args: AnyRef*): String =
    args.zipWithIndex.foldLeft(getInternationalizedString(languageOf(context), key)) { case (text, (arg, i)) =>
      text.replace("{" + (i + 1) + "}", String.valueOf(arg)) }
  private def languageOf(context: IContext): String =
    Option(context.getSession.getUser(context)).map(_.getLanguage.getCode).getOrElse(component.store().getDefaultLanguageCode)

  /** The data type a model names: "#Module.Enumeration" is an enumeration; other names are primitive types or entities. */
  def createDataType(name: String): com.dravivo.systemwideinterfaces.core.IDataType = new com.dravivo.systemwideinterfaces.core.IDataType {
    def getType: String = name
    def getEnumeration: com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration =
      if (name.startsWith("#")) component.store().getMetaEnumeration(name.drop(1)).getOrElse(throw new IllegalArgumentException("Unknown enumeration " + name))
      else null
  }

  def getMetaAssociation(name: String): com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation = component.store().getMetaAssociation(name)
  def isSubClassOf(superName: String, subName: String): Boolean = component.store().isSubClassOf(superName, subName)
  def isSubClassOf(superObject: com.dravivo.systemwideinterfaces.core.meta.IMetaObject,
                   subObject: com.dravivo.systemwideinterfaces.core.meta.IMetaObject): Boolean = isSubClassOf(superObject.getName, subObject.getName)

  def getModelStore: ProjectModelStore = component.store()
  def getMetaObject(name: String): com.dravivo.systemwideinterfaces.core.meta.IMetaObject = component.store().getMetaObject(name)
  def createRetrievalSchema(): com.dravivo.basis.connectionbus.requests.RetrievalSchema = component.store().createRetrievalSchema()
  def createMetaAssociationSchema(associationName: String, schema: com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema) =
    component.store().createMetaAssociationSchema(associationName, schema)

  def createDravivoIdentifier(guid: Long): com.dravivo.systemwideinterfaces.core.IDravivoIdentifier =
    new com.dravivo.basis.objectmanagement.DravivoIdentifier(component, guid)
  def createDravivoIdentifier(guid: String): com.dravivo.systemwideinterfaces.core.IDravivoIdentifier =
    createDravivoIdentifier(guid.toLong)

  def createSystemContext(): Context = new ContextImpl(
    new Session(component, None, true), component.connectionBus, component.configuration, true,
    IContext.ExecutionType.UNKNOWN, false) {
    val feedbackList: scala.collection.mutable.Buffer[com.dravivo.systemwideinterfaces.core.IFeedback] =
      java.util.Collections.synchronizedList(new java.util.ArrayList[com.dravivo.systemwideinterfaces.core.IFeedback]()).asScala
  }
}

class DravivoRuntime(val getMainComponent: LocalComponent) {
  getMainComponent.setRuntime(this)
  def getModelProjectStore: ProjectModelStore = getMainComponent.store()
  val getConnector = new com.dravivo.externalinterface.connector.Connector
  val getI18NModule = new I18NModule(getMainComponent.store())
  def getConfiguration: Configuration = getMainComponent.configuration
  val getDebuggerModule = new com.dravivo.modules.debugger.DebuggerModule
  val getManagementActionScheduler = new com.dravivo.basis.action.system.ManagementActionScheduler

  /** The HTTP server's javax-websocket container; the launcher sets it when the server starts. */
  @volatile private var webSocketContainer: javax.websocket.server.ServerContainer = _
  def getWebSocketContainer: javax.websocket.server.ServerContainer = webSocketContainer
  def setWebSocketContainer(container: javax.websocket.server.ServerContainer): Unit = webSocketContainer = container
}
