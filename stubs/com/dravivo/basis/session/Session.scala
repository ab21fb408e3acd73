// Stand-in for the host's sessions and users: a session per login (or guest), found by its cookie.
package com.dravivo.basis.session

import java.util.UUID
import java.security.SecureRandom

import scala.collection.concurrent.TrieMap
import scala.jdk.CollectionConverters._

import com.dravivo.basis.component.LocalComponent
import scala.util.Using

import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject, ILanguage}

class User(val getName: String, password: String, val getUserRoleNames: Seq[String], val getLanguage: ILanguage,
           val isAnonymous: Boolean)

class Session(val getComponent: LocalComponent, user: Option[User], val isSystemSession: Boolean) {
  val getId: UUID = UUID.randomUUID()
  val getReadOnlyHashKey: Array[Byte] = { val k = new Array[Byte](32); new SecureRandom().nextBytes(k); k }
  val getCsrfToken: String = UUID.randomUUID().toString
  @volatile var lastActive: Long = System.currentTimeMillis()

  def getUser: Option[User] = user
  def getUser(context: IContext): User = user.orNull
  def getUserName: String = user.map(_.getName).orNull
  def getLanguage: ILanguage = user.map(_.getLanguage).orNull
  def getUserRolesNames: java.util.Set[String] = user.map(_.getUserRoleNames).getOrElse(Nil).toSet.asJava
  def keepAlive(): Unit = lastActive = System.currentTimeMillis()

  /** The id of the System.User object of the session's user (stored when first asked for); null without a user. */
  lazy val getUserId: IDravivoIdentifier = user.map { u =>
    val core = getComponent.core
    val store = core.objectStore
    Using.resource(store.connection())(c => store.querySet(c,
      s"SELECT ID FROM ${store.tableName("System.User")} WHERE ${store.columnName("Name")} = ?", u.getName)).headOption
      .map(core.createDravivoIdentifier).getOrElse {
        val context = core.createSystemContext()
        val userObject = core.instantiate(context, "System.User")
        userObject.setValue(context, "Name", u.getName)
        core.commit(context, userObject).getId()
      }
  }.orNull
}

/**
 * The session of a user who logged in (or a guest): it remembers the new objects that the core committed only
 * because a committed object referred to them (auto-committed), until they are committed themselves.
 */
class UserSession(component: LocalComponent, user: User) extends Session(component, Some(user), false) {
  private val autoCommitted = TrieMap.empty[Long, IDravivoObject]

  def addAutoCommittedObjects(objects: Seq[IDravivoObject]): Unit = objects.foreach(o => autoCommitted.put(o.getId().toLong, o))
  def removeAutoCommittedObjects(objects: Seq[IDravivoObject]): Unit = objects.foreach(o => autoCommitted.remove(o.getId().toLong))

  /** Deletes the objects that are still only auto-committed and gives them. */
  def cleanupAutoCommittedObjects: Seq[IDravivoObject] = {
    val objects = autoCommitted.values.toSeq
    autoCommitted.clear()
    if (objects.nonEmpty) getComponent.core.delete(getComponent.core.createSystemContext(), objects.asJava)
    objects
  }
}

class SessionManager(component: LocalComponent) {
  private val sessions = TrieMap.empty[UUID, Session]
  private val killedByNewLogin = TrieMap.empty[UUID, Unit]

  /** A new session for the user; the user's earlier sessions end and are remembered as ended by a new login. */
  def createSession(user: User): Session = {
    if (!user.isAnonymous) sessions.values.filter(_.getUser.exists(_.getName == user.getName)).foreach { s =>
      sessions.remove(s.getId)
      killedByNewLogin.put(s.getId, ())
    }
    val session = new UserSession(component, user)
    sessions.put(session.getId, session)
    session
  }

  private def defaultLanguage = new com.dravivo.basis.component.I18NModule(component.store()).getDefaultLanguage

  /** A new session for the app user with this name and password; None when there is no such user. */
  def login(name: String, password: String): Option[Session] =
    component.store().users.find(u => u.name == name && u.password == password)
      .map(u => createSession(new User(u.name, u.password, u.userRoles, defaultLanguage, false)))

  /** A new session for a new anonymous user with the app's guest role. */
  def createGuestSession(): Session = createSession(new User("Anonymous_" + UUID.randomUUID(), null,
    Seq(component.configuration.getSetting("guestUserRole", "Guest")), defaultLanguage, true))

  def getSession(id: UUID): Option[Session] = sessions.get(id)
  def destroySession(session: Session): Unit = sessions.remove(session.getId)
  def isKilledByNewLogin(id: UUID): Boolean = killedByNewLogin.contains(id)
}
