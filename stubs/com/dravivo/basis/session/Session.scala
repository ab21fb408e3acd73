// Stand-in for the host's sessions and users: a session per login (or guest), found by its cookie.
package com.dravivo.basis.session

import java.util.UUID
import java.security.SecureRandom

import scala.collection.concurrent.TrieMap
import scala.jdk.CollectionConverters._

import com.dravivo.basis.component.LocalComponent
import com.dravivo.systemwideinterfaces.core.{IContext, ILanguage}

class User(val getName: String, password: String, val getUserRoleNames: Seq[String], val getLanguage: ILanguage,
           val isAnonymous: Boolean) {
  def checkPassword(candidate: String): Boolean = !isAnonymous && password == candidate
}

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
    val session = new Session(component, Some(user), false)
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
  def getSessions: Iterable[Session] = sessions.values
}
