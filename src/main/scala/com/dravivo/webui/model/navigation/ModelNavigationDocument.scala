/*
 * Root navigation element that owns four model property lists and hands out each one only as an
 * unmodifiable view. The responsive profile is not stored separately; it is found by scanning the
 * web profiles.
 */
package com.dravivo.webui.model.navigation

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import com.dravivo.webui.model.reports.{ModelBasicReport, ModelReportParameter}

import scala.jdk.CollectionConverters._

/**
 * The app's navigation: the web profiles (one responsive), the native profiles, and the reports with their
 * parameter widgets.
 */
class ModelNavigationDocument(id: UUID, container: ModelElement) extends ModelElementImpl(id, container) {
  /**
   * All lists start empty rather than null, so the getters and the responsive lookup also work on
   * an element the model never filled.
   */
  @ModelProperty(name = "Profiles", elementType = classOf[ModelNavigationProfile])
  protected var profiles: java.util.List[ModelNavigationProfile] = new java.util.ArrayList
  @ModelProperty(name = "NativeProfiles", elementType = classOf[ModelNativeNavigationProfile])
  protected var nativeProfiles: java.util.List[ModelNativeNavigationProfile] = new java.util.ArrayList
  @ModelProperty(name = "Reports", elementType = classOf[ModelBasicReport])
  protected var reports: java.util.List[ModelBasicReport] = new java.util.ArrayList
  @ModelProperty(name = "ReportParameters", elementType = classOf[ModelReportParameter])
  protected var reportParameters: java.util.List[ModelReportParameter] = new java.util.ArrayList

  def this(container: ModelElement) = this(null, container)

  /**
   * The view reads through to the live list, so later model changes show through, but calling add
   * or remove on it throws UnsupportedOperationException.
   */
  def getProfiles: java.util.List[ModelNavigationProfile] = java.util.Collections.unmodifiableList(profiles)
  /** The profile of kind Responsive; null if the app has none. */
  def getResponsiveProfile: ModelNavigationProfile = profiles.asScala.find(_.getKind == ModelProfileKind.RESPONSIVE).orNull
  def getNativeProfiles: java.util.List[ModelNativeNavigationProfile] = java.util.Collections.unmodifiableList(nativeProfiles)
  /**
   * The reports and the report parameters are kept as separate sibling lists, each exposed
   * read-only in the same way.
   */
  def getReports: java.util.List[ModelBasicReport] = java.util.Collections.unmodifiableList(reports)
  def getReportParameters: java.util.List[ModelReportParameter] = java.util.Collections.unmodifiableList(reportParameters)
}
