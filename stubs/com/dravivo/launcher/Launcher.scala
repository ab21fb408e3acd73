// Stand-in for the host's start: reads the settings, builds the stand-in runtime from the sample app, serves HTTP
// (and javax websockets) with Jetty 9.4 until stopped: it creates the web UI component before it accepts requests.
package com.dravivo.launcher

import java.io.{File, FileInputStream}
import java.util.Properties

import org.eclipse.jetty.server.{Server, ServerConnector}
import org.eclipse.jetty.servlet.{ServletContextHandler, ServletHolder}
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer

import com.dravivo.basis.component.{DravivoRuntime, LocalComponent}
import com.dravivo.basis.conf.Configuration
import com.dravivo.logging.{LogLevel, Logging}
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.webui.internal.WebUI

class Launcher(val runtime: DravivoRuntime, val webUI: WebUI, val server: Server) {
  def port: Int = server.getConnectors.head.asInstanceOf[ServerConnector].getLocalPort
  def stop(): Unit = server.stop()
}

object Launcher {
  /** The settings file of the app folder, then every "dravivo.*" system property (without its prefix) over it. */
  def settings(appDir: File, overrides: Properties = System.getProperties): Properties = {
    val settings = new Properties()
    val in = new FileInputStream(new File(appDir, "settings.properties"))
    try settings.load(in) finally in.close()
    overrides.stringPropertyNames().forEach { key =>
      if (key.startsWith("dravivo.")) settings.setProperty(key.stripPrefix("dravivo."), overrides.getProperty(key))
    }
    settings
  }

  def start(appDir: File, settings: Properties): Launcher = {
    Option(settings.getProperty("logLevel")).foreach(l => Logging.level = LogLevel.valueOf(l))
    val configuration = new Configuration(settings, appDir)
    val runtime = new DravivoRuntime(new LocalComponent(configuration, new ProjectModelStore(appDir)))
    com.dravivo.modules.email.EmailModule.register(configuration.getXASId)
    com.dravivo.sampleapp.SampleAppMicroflows.register(runtime.getMainComponent.core)
    val server = new Server()
    val connector = new ServerConnector(server)
    connector.setHost(settings.getProperty("host", "127.0.0.1"))
    connector.setPort(settings.getProperty("port", "8080").toInt)
    val context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS)
    context.setContextPath("/")
    context.setClassLoader(getClass.getClassLoader) // the websocket container looks up its services through it
    val holder = new ServletHolder(runtime.getConnector)
    // multipart requests (file uploads) are parsed by the servlet container, parts kept in memory up to 1 MB
    holder.getRegistration.setMultipartConfig(new javax.servlet.MultipartConfigElement(System.getProperty("java.io.tmpdir"), -1L, -1L, 1 << 20))
    context.addServlet(holder, "/*")
    server.setHandler(context)
    WebSocketServerContainerInitializer.configure(context, (_, container) => runtime.setWebSocketContainer(container))
    server.start() // the servlet context and the websocket container, which WebUI uses
    val webUI = new WebUI(runtime)
    server.addConnector(connector) // requests come in once the web UI is there
    connector.start()
    val launcher = new Launcher(runtime, webUI, server)
    Logging.getLogger("Launcher").info(s"Serving ${appDir.getPath} on http://${connector.getHost}:${launcher.port}/")
    launcher
  }

  def main(args: Array[String]): Unit = {
    val appDir = new File(args.headOption.getOrElse(System.getProperty("dravivo.app", "stubs/app")))
    start(appDir, settings(appDir)).server.join()
  }
}
