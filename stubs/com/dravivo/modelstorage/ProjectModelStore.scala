// Stand-in for the host's model store (TEMPORARY minimal version: project, languages and texts of the sample
// app's model file).
package com.dravivo.modelstorage

import java.io.File
import java.nio.file.Files

import spray.json._

import com.dravivo.basis.component.Language
import com.dravivo.model.microflows.ModelNanoflow
import com.dravivo.model.projects.{ModelModule, ModelProject}
import com.dravivo.systemwideinterfaces.core.ILanguage

class ProjectModelStore(appDir: File) {
  private val json = new String(Files.readAllBytes(new File(appDir, "model.json").toPath), "UTF-8").parseJson.asJsObject
  private def str(o: JsObject, k: String) = o.fields.get(k).collect { case JsString(s) => s }

  private val project = json.fields("Project").asJsObject
  def getProject: ModelProject = new ModelProject(str(project, "DeploymentId").get, str(project, "RuntimeVersion").get, modules)

  /** TEMPORARY: the modules as far as the sample app's "Nanoflows" ({Module, Name, Id}) make them. */
  private def modules: List[ModelModule] = json.fields.get("Nanoflows").collect { case JsArray(ns) => ns.toList.map(_.asJsObject) }
    .getOrElse(Nil).groupBy(n => str(n, "Module").get).toList.map { case (module, ns) =>
      new ModelModule(module, ns.map(n => new ModelNanoflow(java.util.UUID.fromString(str(n, "Id").get), str(n, "Name").get)))
    }

  def getLanguages: Seq[ILanguage] = json.fields("Languages") match {
    case JsArray(ls) => ls.map(l => new Language(str(l.asJsObject, "Code").get, l.asJsObject.fields.get("RightToLeft").contains(JsTrue)))
    case _ => Nil
  }

  def getTranslation(languageCode: String, key: String): Option[String] =
    json.fields.get("Texts").flatMap(_.asJsObject.fields.get(key)).flatMap(t => str(t.asJsObject, languageCode))

  private val domainModel = new TempDomainModel(json.fields("DomainModel").asJsObject)
  def getMetaObjects: Seq[com.dravivo.systemwideinterfaces.core.meta.IMetaObject] = domainModel.entityList
  def getMetaObject(name: String): com.dravivo.systemwideinterfaces.core.meta.IMetaObject =
    domainModel.entities.getOrElse(name, throw new com.dravivo.systemwideinterfaces.DravivoRuntimeException("Unknown entity '" + name + "'"))
  def getMetaAssociation(name: String): com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation =
    domainModel.associations.find(_.getName == name).orNull

  def getUsers: Seq[com.dravivo.basis.session.User] = json.fields.get("Users") match {
    case Some(JsArray(us)) => us.map(_.asJsObject).map { u =>
      new com.dravivo.basis.session.User(str(u, "Name").get, str(u, "Password").get,
        u.fields("Roles").asInstanceOf[JsArray].elements.collect { case JsString(r) => r },
        getLanguages.find(l => str(u, "Language").contains(l.getCode)).getOrElse(getLanguages.head), false)
    }
    case _ => Nil
  }

  def getSystemTextKeyMapping: java.util.Map[String, String] = new java.util.HashMap[String, String]()
}
