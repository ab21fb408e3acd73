/*
 * Starts the program for tests and drives it over HTTP as a browser would. start turns key and
 * value pairs into "dravivo."-prefixed settings over a default of port 0 and hands them to
 * Launcher. shared starts one such instance at first use. Client keeps one HttpClient with a
 * CookieManager, so the session cookie from login carries over to later calls. It keeps the CSRF
 * token from the login answer and sends it with every client API call and upload, so login has to
 * come before calls that need a session.
 */
package com.dravivo.webui

import java.io.{ByteArrayOutputStream, File}
import java.net.{CookieManager, URI}
import java.nio.charset.StandardCharsets.UTF_8
import java.net.http.{HttpClient, HttpRequest, HttpResponse}
import java.util.Properties

import spray.json._

import com.dravivo.launcher.Launcher

/** The program as the README starts it, on a free port: one per test run, and a client (with cookies) per user. */
object TestServer {
  /**
   * Relative to the working directory, so tests must run from the project root for stubs/app to
   * resolve.
   */
  val appDir = new File("stubs/app")

  def start(overrides: (String, String)*): Launcher = {
    val props = new Properties()
    // Set before the overrides, so an override named "port" replaces it; clients take the bound
    // port from launcher.port.
    props.setProperty("dravivo.port", "0")
    // Each key gets the prefix, so ("database", url) becomes the property dravivo.database.
    overrides.foreach { case (k, v) => props.setProperty("dravivo." + k, v) }
    Launcher.start(appDir, Launcher.settings(appDir, props))
  }

  /**
   * Started on first access and then reused by every test class in the same JVM, so data one test
   * commits is visible to the others.
   */
  lazy val shared: Launcher = start()

  class Client(launcher: Launcher = shared) {
    val http: HttpClient = HttpClient.newBuilder().cookieHandler(new CookieManager()).build()
    /**
     * Empty until a login answer carries a token; until then an empty X-Csrf-Token header is sent.
     */
    var csrfToken = ""

    /**
     * The path, query included, is appended unchanged, so it must start with "/" and already be
     * encoded.
     */
    def url(path: String) = URI.create(s"http://127.0.0.1:${launcher.port}$path")

    def get(path: String, headers: (String, String)*): HttpResponse[Array[Byte]] = {
      val b = HttpRequest.newBuilder(url(path))
      headers.foreach { case (k, v) => b.header(k, v) }
      http.send(b.build(), HttpResponse.BodyHandlers.ofByteArray())
    }

    /** A client API call: the status and the answer's JSON object (empty when there is no body). */
    def action(name: String, params: JsObject = JsObject.empty): (Int, JsObject) =
      rawAction(JsObject("action" -> JsString(name), "params" -> params))

    def rawAction(requestJson: JsObject): (Int, JsObject) = {
      val body = requestJson.compactPrint
      val request = HttpRequest.newBuilder(url("/xas/")).header("Content-Type", "application/json")
        .header("X-Csrf-Token", csrfToken).POST(HttpRequest.BodyPublishers.ofString(body)).build()
      val response = http.send(request, HttpResponse.BodyHandlers.ofString())
      // A blank body gives an empty object instead of a parse error; a JSON body that is not an
      // object makes asJsObject throw.
      val json = if (response.body.trim.isEmpty) JsObject.empty else response.body.parseJson.asJsObject
      (response.statusCode, json)
    }

    def login(user: String, password: String): (Int, JsObject) = {
      val (status, json) = action("login", JsObject("username" -> JsString(user), "password" -> JsString(password)))
      // Only a string csrftoken replaces the stored token, so a failed login without one keeps
      // whatever token the client had.
      json.fields.get("csrftoken").foreach { case JsString(t) => csrfToken = t; case _ => }
      (status, json)
    }

    /** A multipart upload to /file of the blob (and the request state as the "data" part). */
    def upload(query: String, fileName: String, bytes: Array[Byte], data: Option[JsObject],
               accept: String = "application/json"): HttpResponse[String] = {
      // nanoTime makes the boundary differ per call; the payload is not searched for it.
      val boundary = "----upload" + System.nanoTime
      val out = new ByteArrayOutputStream()
      def part(name: String, fileName: Option[String], content: Array[Byte]): Unit = {
        out.write(s"--$boundary\r\nContent-Disposition: form-data; name=\"$name\"${fileName.map(f => s"; filename=\"$f\"").getOrElse("")}\r\n\r\n".getBytes(UTF_8))
        out.write(content)
        out.write("\r\n".getBytes(UTF_8))
      }
      // When present, the request state goes first as a part with no filename, then the blob with
      // its filename.
      data.foreach(d => part("data", None, d.compactPrint.getBytes(UTF_8)))
      part("blob", Some(fileName), bytes)
      // The closing delimiter ends in "--" after the last part.
      out.write(s"--$boundary--\r\n".getBytes(UTF_8))
      val request = HttpRequest.newBuilder(url("/file?" + query)).header("Content-Type", s"multipart/form-data; boundary=$boundary")
        .header("X-Csrf-Token", csrfToken).header("Accept", accept).POST(HttpRequest.BodyPublishers.ofByteArray(out.toByteArray)).build()
      http.send(request, HttpResponse.BodyHandlers.ofString())
    }
  }
}
