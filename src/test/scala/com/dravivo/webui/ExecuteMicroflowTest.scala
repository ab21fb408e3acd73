/*
 * End-to-end tests of the "executemicroflow" client action on a test server, run through
 * TestServer clients. They cover actions on a selection and on an XPath set, background runs
 * fetched by polling their asyncid, data validation, security refusals, guests, and which new
 * objects the answer carries. Two further tests call the feedback serializer and the email module
 * provider directly. The helpers log in, create committed objects through the "instantiate" and
 * "commit" actions, and pick the instructions out of an answer.
 */
package com.dravivo.webui

import java.util.Properties

import scala.jdk.CollectionConverters._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import spray.json._

import com.dravivo.basis.action.ContextImpl
import com.dravivo.basis.conf.Configuration
import com.dravivo.basis.session.{Session, User}
import com.dravivo.modules.email.EmailModule
import com.dravivo.modules.email.internal.EmailModuleProvider
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}
import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IFeedback}
import com.dravivo.webui.internal.CustomJavaActionDelegateImpl
import com.dravivo.webui.jsonserialization.ResultSerializer
import com.dravivo.webui.requesthandling.ClientContext

class ExecuteMicroflowTest {
  private def str(s: String) = JsString(s)
  /**
   * The login status is asserted here, so a failed login fails the test at this point instead of
   * at a later, less clear assertion.
   */
  private def loggedIn(user: String = "admin", password: String = "Admin1!") = {
    val c = new TestServer.Client()
    assertEquals(200, c.login(user, password)._1)
    c
  }

  /** A committed object with these values; its guid. */
  private def committed(c: TestServer.Client, entity: String, values: (String, String)*): String = {
    // The new object's guid comes back as the action result.
    val (_, answer) = c.action("instantiate", JsObject("objectType" -> str(entity)))
    val guid = answer.fields("actionResult").convertTo[String](DefaultJsonProtocol.StringJsonFormat)
    // The commit sends the instantiated objects back as "objects" and the given values as
    // "changes" keyed by the guid, in the {"member": {"value": v}} shape that StateHandling reads.
    val (status, _) = c.rawAction(JsObject("action" -> str("commit"), "params" -> JsObject("guids" -> JsArray(str(guid))),
      "objects" -> answer.fields("objects"),
      "changes" -> JsObject(guid -> JsObject(values.map { case (k, v) => k -> JsObject("value" -> str(v)) }.toMap))))
    assertEquals(200, status)
    guid
  }

  private def execute(c: TestServer.Client, params: (String, JsValue)*) = c.action("executemicroflow", JsObject(params.toMap))
  /**
   * Fails with a cast or lookup error when the answer has no "instructions" array.
   */
  private def instructions(answer: JsObject) = answer.fields("instructions").asInstanceOf[JsArray].elements.map(_.asJsObject)

  @Test def runsOnASelectionWithTheDelegatesFeedback(): Unit = {
    val c = loggedIn("demo", "Demo1!")
    val customer = committed(c, "Sales.Customer", "Name" -> "Ada")
    val (status, answer) = execute(c, "actionname" -> str("Sales.ACT_Customer_Notify"), "applyto" -> str("selection"),
      "guids" -> JsArray(str(customer)))
    assertEquals(200, status, answer.prettyPrint)
    assertEquals(str("Ada was notified."), answer.fields("actionResult"))
    // Exactly two instructions are expected: the message first, then the list refresh with the
    // customer's id.
    val Seq(message, refresh) = instructions(answer)
    assertEquals(str("text_message"), message.fields("type"))
    assertEquals(str("Ada was notified."), message.fields("args").asJsObject.fields("MessageContent"))
    assertEquals(str("refresh_object_list"), refresh.fields("type"))
    assertEquals(JsArray(str(customer)), refresh.fields("args").asJsObject.fields("ObjectIds"))
  }

  @Test def runsOnAnXPathSetInSortOrderAndPushesItsObjects(): Unit = {
    val c = loggedIn()
    val small = committed(c, "Sales.Order", "Amount" -> "1.5")
    val large = committed(c, "Sales.Order", "Amount" -> "99")
    val (status, answer) = execute(c, "actionname" -> str("Sales.ACT_Orders_Push"), "applyto" -> str("set"),
      "xpath" -> str("//Sales.Order"), "constraints" -> str(s"[id = '$small' or id = '$large']"),
      "sort" -> JsArray(JsArray(str("Amount"), str("desc"))))
    assertEquals(200, status, answer.prettyPrint)
    // The action answers 2 here, with two orders matched by the constraints.
    assertEquals(JsNumber(2), answer.fields("actionResult"))
    assertEquals(JsArray(str(large), str(small)), instructions(answer).head.fields("args").asJsObject.fields("ObjectIds"))
    // one selected order (no grid) goes as the object itself
    val (oneStatus, one) = execute(c, "actionname" -> str("Sales.ACT_Orders_Push"), "applyto" -> str("selection"),
      "guids" -> JsArray(str(small)))
    assertEquals((200, JsNumber(1)), (oneStatus, one.fields("actionResult")), one.prettyPrint)

    // one id from a grid whose button expects a list is passed as a list
    val (markStatus, marked) = execute(c, "actionname" -> str("Sales.ACT_Orders_MarkPaid"), "applyto" -> str("selection"),
      "gridid" -> str("00000000-0000-0000-0000-000000000201"), "guids" -> JsArray(str(small)))
    assertEquals(200, markStatus, marked.prettyPrint)
    assertEquals(JsTrue, marked.fields("actionResult"))
  }

  @Test def runsInTheBackgroundUntilThePollGetsTheResult(): Unit = {
    val c = loggedIn()
    val orders = Seq(committed(c, "Sales.Order", "Amount" -> "10.5"), committed(c, "Sales.Order", "Amount" -> "20.25"))
    val (status, started) = execute(c, "actionname" -> str("Sales.ACT_Orders_Total"), "applyto" -> str("selection"),
      "guids" -> JsArray(orders.map(str).toVector), "asyncid" -> JsNumber(41))
    assertEquals(200, status, started.prettyPrint)
    assertFalse(started.fields.contains("actionResult"))
    val poll = () => c.action("poll_background_job", JsObject("asyncid" -> JsNumber(41)))
    // The first poll comes at once and expects the job to be still running.
    assertEquals(str("running"), poll()._2.fields("status"))
    // Polls every 200 ms, at most 50 times, until the status is "done"; the result is 10.5 + 20.25
    // = 30.75.
    val done = Iterator.continually { Thread.sleep(200); poll()._2 }.take(50).find(_.fields("status") == str("done")).get
    assertEquals(str("30.75"), done.fields("actionResult"))
    assertEquals(560, poll()._1) // the result is given once
  }

  @Test def theBackgroundJobsInstructionsAndStateComeWithItsPoll(): Unit = {
    val c = loggedIn()
    val customer = committed(c, "Sales.Customer", "Name" -> "Lin")
    val (status, started) = execute(c, "actionname" -> str("Sales.ACT_Customer_Notify"), "applyto" -> str("selection"),
      "guids" -> JsArray(str(customer)), "asyncid" -> JsNumber(43))
    assertEquals(200, status, started.prettyPrint)
    assertFalse(started.fields.contains("instructions"))
    // Polls every 50 ms, at most 100 times. The instructions that the started answer lacked must
    // come with the "done" poll.
    val notified = Iterator.continually { Thread.sleep(50); c.action("poll_background_job", JsObject("asyncid" -> JsNumber(43)))._2 }
      .take(100).find(_.fields("status") == str("done")).get
    assertEquals(Seq(str("text_message"), str("refresh_object_list")), instructions(notified).map(_.fields("type")))
    assertEquals(str("Lin was notified."), instructions(notified).head.fields("args").asJsObject.fields("MessageContent"))
    assertTrue(Seq("objects", "changes", "committed", "deleted", "rolledback").forall(notified.fields.contains)) // the state, as at once
  }

  @Test def validationsSecurityAndGuests(): Unit = {
    val admin = loggedIn()
    val order = committed(admin, "Sales.Order", "Amount" -> "5")
    val customer = committed(admin, "Sales.Customer", "Name" -> "Grace")
    // "lots" is not a valid Amount, and the order is named in validationGuids, so the answer is
    // 551 with a datavalidation entry for that order's guid.
    val (invalid, answer) = admin.rawAction(JsObject("action" -> str("executemicroflow"),
      "params" -> JsObject("actionname" -> str("Sales.ACT_Orders_MarkPaid"), "applyto" -> str("selection"),
        "guids" -> JsArray(str(order)), "validationGuids" -> JsArray(str(order))),
      "changes" -> JsObject(order -> JsObject("Amount" -> JsObject("value" -> str("lots"))))))
    assertEquals(551, invalid)
    assertEquals(str(order), answer.fields("datavalidation").asInstanceOf[JsArray].elements.head.asJsObject.fields("guid"))

    val deactivate = Seq("actionname" -> str("Sales.ACT_Customer_Deactivate"), "applyto" -> str("selection"),
      "guids" -> JsArray(str(customer)))
    // The demo user runs the deactivate action and gets 560 with a security message naming it.
    val (refused, error) = execute(loggedIn("demo", "Demo1!"), deactivate: _*)
    assertEquals(560, refused)
    assertEquals(str("Executing action failed for security reasons: Sales.ACT_Customer_Deactivate"), error.fields("description"))

    val guest = new TestServer.Client()
    // A client that never logged in takes its CSRF token from get_session_data before calling the
    // action.
    guest.csrfToken = guest.action("get_session_data")._2.fields("csrftoken").convertTo[String](DefaultJsonProtocol.StringJsonFormat)
    val (guestStatus, login) = execute(guest, deactivate: _*)
    assertEquals(200, guestStatus)
    // The guest's call succeeds with 200, and its first instruction is "login".
    assertEquals(str("login"), instructions(login).head.fields("type"))
  }

  @Test def theAnswerSendsTheNewObjectsConnectedToOthers(): Unit = {
    // on a server of its own, app code whose microflow makes an order of the customer and a helper order
    val server = TestServer.start("database" -> "jdbc:h2:mem:connect;DB_CLOSE_DELAY=-1")
    val core = server.runtime.getMainComponent.core
    // The microflow creates one order linked to the given customer and one unlinked order, and
    // answers with the linked order's id.
    core.registerMicroflow("Sales.ACT_Customer_Notify", microflow => {
      val context = microflow.getContext
      val order = core.instantiate(context, "Sales.Order")
      order.setValue(context, "Sales.Order_Customer", microflow.getScope.get("Customer").get.asInstanceOf[IDravivoObject].getId())
      core.instantiate(context, "Sales.Order")
      order.getId().toLong.toString
    })
    try {
      val c = new TestServer.Client(server)
      assertEquals(200, c.login("admin", "Admin1!")._1)
      val customer = committed(c, "Sales.Customer", "Name" -> "Ada")
      val (status, answer) = execute(c, "actionname" -> str("Sales.ACT_Customer_Notify"), "applyto" -> str("selection"),
        "guids" -> JsArray(str(customer)))
      assertEquals(200, status, answer.prettyPrint)
      // "objects" must hold exactly the linked order, whose guid is the action result; the
      // unlinked order is not sent.
      assertEquals(Vector(answer.fields("actionResult")), answer.fields("objects").asInstanceOf[JsArray].elements.map(_.asJsObject.fields("guid")))
    } finally server.stop()
  }

  @Test def anOpenedPageGetsTheObjectAndTheContextObjectsGiven(): Unit = {
    val core = TestServer.shared.runtime.getMainComponent.core
    // A bare client context with a session of user "u" is built directly, with no request.
    val context = new ClientContext(new Session(TestServer.shared.runtime.getMainComponent, Some(new User("u", "", Seq("User"), null, false)), false))
    val Seq(order, customer) = Seq("Sales.Order", "Sales.Customer").map(core.instantiate(core.createSystemContext(), _).getId())
    // Opens the form as a popup on the order, passing the customer as a context object.
    new CustomJavaActionDelegateImpl().addOpenFormFeedback(context, "Sales.Order_Edit", IFeedback.FormTarget.POPUP, order,
      java.util.List.of(customer))
    val out = new java.io.StringWriter
    val serializer = new ResultSerializer(out, false)
    serializer.serializeFeedback(context, core.getLogger("Test"), context.getFeedbackList.asScala)
    serializer.close()
    def item(id: IDravivoIdentifier) = JsObject("classname" -> str(id.getObjectType), "guid" -> str(id.toLong.toString))
    // The serialized instruction lists the customer, then the order, as items, with the order as
    // the active guid.
    assertEquals(JsObject("items" -> JsArray(item(customer), item(order)), "activeguid" -> str(order.toLong.toString)),
      instructions(out.toString.parseJson.asJsObject).head.fields("context"))
  }

  @Test def emailModuleOfTheContextsRuntime(): Unit = {
    val context = TestServer.shared.runtime.getMainComponent.core.createSystemContext()
    // The shared server's system context resolves to the email module.
    assertTrue(EmailModuleProvider.get(context).isInstanceOf[EmailModule])
    val settings = new Properties()
    settings.setProperty("xasId", "another-runtime")
    // A context built on a configuration whose xasId is "another-runtime" gets no email module,
    // and the provider throws with the message asserted below.
    val other = new ContextImpl(context.getSession, TestServer.shared.runtime.getMainComponent.connectionBus,
      new Configuration(settings, TestServer.appDir), true, IContext.ExecutionType.UNKNOWN, false) {
      val feedbackList = scala.collection.mutable.ListBuffer.empty[com.dravivo.systemwideinterfaces.core.IFeedback]
    }
    assertEquals("Email module not wired.", assertThrows(classOf[IllegalStateException], () => EmailModuleProvider.get(other)).getMessage)
  }
}
