/*
 * Builds an in-memory registry of report definitions keyed by report id from the project model.
 * registerReports first turns every data set of every module into a query object keyed by module
 * name plus data set name, with its columns and input parameters, then attaches role access: all
 * roles everywhere, or the roles read from each data set's access lists when the security level is
 * CHECKEVERYTHING. It then clears the registry, turns each navigation report into a Report
 * carrying its data set query, aggregate actions and column series, and finally records which
 * attribute each object-typed drop-down parameter shows. getReport and getReports read what that
 * call left behind.
 */
package com.dravivo.webui.reporting.register;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.basis.component.LocalComponent;
import com.dravivo.model.datasets.ModelDataSet;
import com.dravivo.model.datasets.ModelDataSetColumn;
import com.dravivo.model.datasets.ModelDataSetConstraintAccess;
import com.dravivo.model.datasets.ModelDataSetDateTimeConstraint;
import com.dravivo.model.datasets.ModelDataSetModuleRoleAccess;
import com.dravivo.model.datasets.ModelDataSetNumericConstraint;
import com.dravivo.model.datasets.ModelDataSetObjectConstraint;
import com.dravivo.model.datasets.ModelDataSetParameter;
import com.dravivo.model.datasets.ModelDataSetParameterAccess;
import com.dravivo.model.datasets.ModelDataSetParameterConstraint;
import com.dravivo.model.datasets.ModelJavaDataSetSource;
import com.dravivo.model.datasets.ModelOqlDataSetSource;
import com.dravivo.model.projects.ModelModule;
import com.dravivo.model.security.ModelSecurityLevel;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType;
import com.dravivo.webui.actions.ActionUtil;
import com.dravivo.webui.internal.WebUI;
import com.dravivo.webui.model.reports.ModelAggregateFunctionEnum;
import com.dravivo.webui.model.reports.ModelBasicReport;
import com.dravivo.webui.model.reports.ModelBasicReportAggregate;
import com.dravivo.webui.model.reports.ModelBasicReportColumn;
import com.dravivo.webui.model.reports.ModelColumnFormat;
import com.dravivo.webui.model.reports.ModelReportDropDown;
import com.dravivo.webui.model.reports.ModelReportParameter;
import com.dravivo.webui.reporting.ColumnType;
import com.dravivo.webui.reporting.DateTimeFormat;
import com.dravivo.webui.reporting.EnumConstant;
import com.dravivo.webui.reporting.EnumType;
import com.dravivo.webui.reporting.internal.ReportingRuntimeException;
import com.dravivo.webui.reporting.register.AggregateAction.AggregateFunctionType;
import com.dravivo.webui.reporting.register.ParameterDateTimeConstraint.DateTimeIntervalLength;
import com.dravivo.webui.reporting.register.ParameterDateTimeConstraint.DateTimeIntervalModifier;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import scala.jdk.javaapi.CollectionConverters;

public class ReportRegister {
  /**
   * Filled only by registerReports; getReport returns null for any id not registered there.
   */
  private final Map<UUID, Report> report2Def = new HashMap<UUID, Report>();
  /**
   * Constraint text matched in readSecurityFromModel: an enabled access entry with this text and
   * no constraint lets its roles leave the parameter empty.
   */
  public final static String EMPTY_VALUE = "(empty)";
  /**
   * A disabled access entry with this text also grants its roles the right to leave the parameter
   * empty.
   */
  public final static String NOT_EMPTY_VALUE = "(not empty)";
  private final LocalComponent component;

  private final WebUI webUI;

  public ReportRegister(LocalComponent component, WebUI webUI) {
    this.component = component;
    this.webUI = webUI;
  }

  public LocalComponent getComponent() {
    return component;
  }

  public Report getReport(UUID reportId) {
    return report2Def.get(reportId);
  }

  /**
   * Returns the map's live values view, whose contents change when registerReports runs again.
   */
  public Collection<Report> getReports() {
    return report2Def.values();
  }

  public void registerReports() {
    // Queries are built before the clear, so if reading the model throws here the previous
    // definitions remain.
    Map<String, OQLQuery> oqlQueries = fillOqlQueries();

    /* Fill report definition */
    report2Def.clear();
    // registerReport puts each definition into report2Def as it goes, so an exception for one
    // report leaves the registry holding only the reports handled before it.
    registerReports(oqlQueries);
  }

  private void registerReports(Map<String, OQLQuery> oqlQueries) {
    // Local map used only by the drop-down pass below; report2Def itself is filled inside
    // registerReport.
    HashMap<UUID, Report> reportDefinitions = new HashMap<UUID, Report>();
    List<ModelBasicReport> reports = webUI.getNavigation().getReports();
    for (ModelBasicReport report : reports) {
      Report reportDefinition = registerReport(report, oqlQueries);
      reportDefinitions.put(report.id(), reportDefinition);
    }
	List<ModelReportParameter> reportParameters = webUI.getNavigation().getReportParameters();
	for (ModelReportParameter modelReportParameter : reportParameters) {
		// Only drop-downs whose parameter type contains a dot, which parsePrimitiveType treats as
		// an object type, and that name a non-empty attribute get a display attribute.
		if(modelReportParameter instanceof ModelReportDropDown) {
			ModelReportDropDown modelReportDropDown = (ModelReportDropDown) modelReportParameter;
			final String parameterType = modelReportDropDown.getParameterType();
			if(parameterType.indexOf('.')==-1||modelReportDropDown.getAttribute()==null||modelReportDropDown.getAttribute().equals("")) continue;
			final Report reportDefinition = reportDefinitions.get(modelReportDropDown.getReportId());
			// Both names are cut to their last dot segment, e.g. parameter 'Mod.ds.customer' with
			// attribute 'Mod.Customer.name' registers 'customer' to show 'name'; a name without a
			// dot gives the empty string.
			final String parameterName = StringUtils.substringAfterLast(modelReportDropDown.getParameter(), ".");
			final String objectParameterPrimitiveNameToShow = StringUtils.substringAfterLast(modelReportDropDown.getAttribute(), ".");
			reportDefinition.addObjectParameterPrimitiveNamesToShow(parameterName, objectParameterPrimitiveNameToShow);
		}
	}
  }

  private Report registerReport(ModelBasicReport report, Map<String, OQLQuery> oqlQueries) {
    /* Fill basics */
    Report reportDefinition = new Report();
    reportDefinition.setTitle(report.getName());

    /* OQL query */
    OQLQuery oqlQuery = oqlQueries.get(report.getDataSet());
    // The report's data set name is looked up against the module-qualified keys from
    // fillOqlQueries; an unknown name stops the whole registration.
    if (oqlQuery == null)
      throw new ReportingRuntimeException("No data set found for report '" + report.getName() + "'");
    String oqlText = oqlQuery.getText();
    // Java-backed action data sets carry no query text, so only the other data sets must have a
    // non-empty query.
    if (!oqlQuery.isAction() && (oqlText == null || "".equals(oqlText)))
      throw new ReportingRuntimeException("Query is empty for report '"
          + report.getName() + "'");

    reportDefinition.setOQLQuery(oqlQuery);

    /* Reporting aggregate actions */
    loadReportAggregates(reportDefinition, report);

    /* Reporting series instances */
    loadReportSeriesInstances(reportDefinition, report);

    // Stored in the registry here as well as in the caller's local map.
    report2Def.put(report.id(), reportDefinition);
    return reportDefinition;
  }

  private Map<String, OQLQuery> fillOqlQueries() {
    Map<String, OQLQuery> oqlQueries = Maps.newHashMap();
    scala.collection.immutable.List<ModelModule> modules = component.store().modules();
    for (ModelModule module : CollectionConverters.asJava(modules)) {
      List<ModelDataSet> documentsByType = module.getDocuments(ModelDataSet.class);
      Map<String, OQLQuery> queryMap = Maps.newHashMap();
      for (ModelDataSet modelDataSet : documentsByType) {
        // Sources that are not OQL keep this empty text, which registerReport accepts only for
        // action queries.
        String queryText = "";
        if (modelDataSet.source() instanceof ModelOqlDataSetSource) {
          queryText = ((ModelOqlDataSetSource) modelDataSet.source()).query();
        }
        OQLQuery oqlQuery = new OQLQuery(modelDataSet.name(), queryText);
        // Java-backed sources are marked as actions and declare their columns, whose types from
        // getColumnType may be null for names it does not know.
        if (modelDataSet.source() instanceof ModelJavaDataSetSource) {
          oqlQuery.setAction(true);
          for (ModelDataSetColumn modelDataSetColumn : CollectionConverters.asJava(((ModelJavaDataSetSource) modelDataSet.source()).columns())) {
            ColumnType type = getColumnType(modelDataSetColumn.columnType());
            oqlQuery.addColumn(modelDataSetColumn.name(), type);
          }
        }

        oqlQuery.setModuleName(module.name());
        // Key format is module.dataset; readSecurityFromModel builds the same string and
        // registerReport looks up report.getDataSet() against it.
        String qualifiedOQLQueryName = module.name() + '.' + modelDataSet.name();
        for (ModelDataSetParameter parameter : CollectionConverters.asJava(modelDataSet.parameters())) {
          oqlQuery.addInputParameter(getParameterType(parameter));
        }
        queryMap.put(qualifiedOQLQueryName, oqlQuery);
      }

      // Keys include the module name, so equal data set names in different modules stay apart,
      // while a repeated name within one module keeps only the last query.
      oqlQueries.putAll(queryMap);
    }
    // Any security level other than CHECKEVERYTHING grants every project role to every parameter,
    // value and constraint; only CHECKEVERYTHING reads per-role access from the model.
    if (component.projectStore().getSecurity().securityLevel() != ModelSecurityLevel.CHECKEVERYTHING)
      giveFullAccess(oqlQueries);
    else {
      for (ModelModule moduleDocument : CollectionConverters.asJava(component.store().modules()))
        readSecurityFromModel(moduleDocument, oqlQueries);
    }
    return oqlQueries;
  }

  private void giveFullAccess(Map<String, OQLQuery> oqlQueries) {
    // Role names are the keys of the project's user role map, copied once and shared by every add
    // call below.
    List<String> allUserRoleNames = Lists.newArrayList(component.projectStore().getUserRoles().keySet());
    for (OQLQuery oqlQuery : oqlQueries.values()) {
      Collection<ParameterInfo> parameterInfos = oqlQuery.getInputParameters();
      // A query whose parameter collection is null is skipped.
      if (parameterInfos == null)
        continue;
      for (ParameterInfo parameterInfo : parameterInfos) {
        parameterInfo.addUserRoles(allUserRoleNames);
        // Enum parameters with constants get every value plus the empty value; boolean parameters
        // get both true and false.
        if (parameterInfo.getPrimitiveType() == PrimitiveType.Enum && parameterInfo.getEnumParameterInfoKeys() != null) {
          for (String enumName : parameterInfo.getEnumParameterInfoKeys())
            parameterInfo.addEnumValueUserRoleName(enumName, allUserRoleNames);
          parameterInfo.addEmptyValueUserRoleNames(allUserRoleNames);
        } else if (parameterInfo.getPrimitiveType() == PrimitiveType.Boolean) {
          parameterInfo.addBooleanUserRoleName(true, allUserRoleNames);
          parameterInfo.addBooleanUserRoleName(false, allUserRoleNames);
        }
        List<ParameterConstraint> parameterConstraints = parameterInfo.getConstraints();
        // Parameters without constraints stop here; constrained ones also get the empty-value
        // right, and each of their constraints gets every role.
        if (parameterConstraints == null)
          continue;
        parameterInfo.addEmptyValueUserRoleNames(allUserRoleNames);
        for (ParameterConstraint parameterConstraint : parameterConstraints)
          parameterConstraint.addUserRoles(allUserRoleNames);
      }
    }
  }

  private void readSecurityFromModel(ModelModule moduleDocument, Map<String, OQLQuery> oqlQueries) {
    for (ModelDataSet dataSet : moduleDocument.getDocuments(ModelDataSet.class)) {
      // Same module.dataset key that fillOqlQueries stored the query under.
      OQLQuery oqlQuery = oqlQueries.get(moduleDocument.name() + "." + dataSet.name());
      for (ModelDataSetModuleRoleAccess moduleRoleAccess : CollectionConverters.asJava(dataSet.dataSetAccess().moduleRoleAccessList())) {
        List<String> allowedUserRoles = CollectionConverters.asJava(moduleRoleAccess.allowedUserRoles());
        // An access entry that lists no roles grants nothing.
        if (allowedUserRoles.size() == 0)
          continue;
        for (ModelDataSetParameterAccess parameterAccess : CollectionConverters.asJava(moduleRoleAccess.parameterAccessList())) {
          // A parameter name that resolves to no ParameterInfo is skipped.
          ParameterInfo parameterInfo = oqlQuery.getParameterInfo(parameterAccess.parameterName());
          if (parameterInfo == null)
            continue;
          List<ParameterConstraint> parameterConstraints = parameterInfo.getConstraints();
          List<ModelDataSetConstraintAccess> constraintAccesses = CollectionConverters.asJava(parameterAccess.constraintAccessList());
          // Three cases by parameter kind: constrained parameters match entries to constraints by
          // id, unconstrained enum parameters read each entry's text as an enum value, and
          // unconstrained booleans parse it as true or false; other unconstrained parameters get
          // no roles here.
          if (parameterConstraints != null) {
            for (ModelDataSetConstraintAccess constraintAccess : constraintAccesses) {
              // A disabled entry grants nothing except the empty-value right when its text is
              // NOT_EMPTY_VALUE.
              if (!constraintAccess.enabled()) {
                if (NOT_EMPTY_VALUE.equals(constraintAccess.constraintText()))
                  parameterInfo.addEmptyValueUserRoleNames(allowedUserRoles);
                continue;
              }
              ModelDataSetParameterConstraint constraint = constraintAccess.constraint();
              // An enabled entry without a constraint matters only when its text is EMPTY_VALUE.
              if (constraint == null) {
                if (EMPTY_VALUE.equals(constraintAccess.constraintText()))
                  parameterInfo.addEmptyValueUserRoleNames(allowedUserRoles);
                continue;
              }
              ParameterConstraint parameterConstraint = null;
              for (ParameterConstraint currentParameterConstraint : parameterConstraints) {
                // Linear search for the constraint with the same id; an id matching none grants no
                // role to the constraint or to the parameter.
                if (constraint.id().equals(currentParameterConstraint.getId())) {
                  parameterConstraint = currentParameterConstraint;
                  break;
                }
              }
              if (parameterConstraint != null) {
                parameterConstraint.addUserRoles(allowedUserRoles);
                // The parameter becomes accessible to every role that was granted any one of its
                // constraints.
                parameterInfo.addUserRoles(allowedUserRoles);
              }
            }
          } else if (PrimitiveType.Enum.equals(parameterInfo.getPrimitiveType())) {
            for (ModelDataSetConstraintAccess constraintAccess : constraintAccesses) {
              if (constraintAccess.enabled()) {
                // For enum parameters EMPTY_VALUE grants only the empty value, not general
                // parameter access.
                if (EMPTY_VALUE.equals(constraintAccess.constraintText()))
                  parameterInfo.addEmptyValueUserRoleNames(allowedUserRoles);
                else {
                  parameterInfo.addEnumValueUserRoleName(constraintAccess.constraintText(), allowedUserRoles);
                  parameterInfo.addUserRoles(allowedUserRoles);
                }
              }
            }
          } else if (PrimitiveType.Boolean.equals(parameterInfo.getPrimitiveType())) {
            for (ModelDataSetConstraintAccess constraintAccess : constraintAccesses) {
              if (constraintAccess.enabled()) {
                // parseBoolean yields true only for 'true' in any case, so any other text,
                // EMPTY_VALUE included, grants the false value.
                parameterInfo.addBooleanUserRoleName(Boolean.parseBoolean(constraintAccess.constraintText()), allowedUserRoles);
                parameterInfo.addUserRoles(allowedUserRoles);
              }
            }
          }
        }
      }
    }
  }

  private void loadReportAggregates(Report report, ModelBasicReport basicReport) {
    // Aggregates are added in model order; an unrecognised function stops registration through
    // parse.
    List<ModelBasicReportAggregate> aggregations = basicReport.getAggregates();
    for (ModelBasicReportAggregate aggregation : aggregations) {
      AggregateFunctionType aggregateFunction = parse(aggregation.getAggregateFunction());
      final AggregateAction reportingAggregate = new AggregateAction(aggregation.getCaption().id(), aggregateFunction);
      reportingAggregate.setApplicablePerColumn(aggregation.getApplicablePerColumnAsJavaBools());
      report.addAggregateAction(reportingAggregate);
    }
  }

  private void loadReportSeriesInstances(Report report, ModelBasicReport basicReport) {
    // A column counts as visible exactly when its model width is non-zero.
    boolean[] seriesVisibility = new boolean[basicReport.getColumns().size()];
    for (int i = 0; i < seriesVisibility.length; i++) {
      seriesVisibility[i] = (basicReport.getColumns().get(i)).getWidth() != 0;
    }

    // Position counter so each series picks the visibility computed for the same column index.
    int i = 0;
    List<ModelBasicReportColumn> seriesInstances = basicReport.getColumns();
    for (ModelBasicReportColumn seriesInstance : seriesInstances) {
      SeriesDefinition seriesDefinition = new SeriesDefinition(seriesInstance.getCaption().id(),
          seriesInstance.getDataSetColumnName());
      seriesDefinition.setFormat(parseFormat(seriesInstance.getFormat()));
      if (i <= seriesVisibility.length - 1)
        seriesDefinition.setVisible(seriesVisibility[i]);
      ++i;
      report.addSeriesDefinition(seriesDefinition);
    }
  }

  private DateTimeFormat parseFormat(ModelColumnFormat format) {
    // Null and every format other than month name and weekday name map to the default format.
    if (format == null)
      return DateTimeFormat.DEFAULT;

    switch (format) {
      case MONTHNAME:
        return DateTimeFormat.MONTH_NAME;
      case WEEKDAYNAME:
        return DateTimeFormat.WEEKDAY_NAME;
      default:
        return DateTimeFormat.DEFAULT;
    }
  }

  /**
   * MAXIMUM and MINIMUM become MAX and MIN, the other three keep their names, and any further
   * value throws.
   */
  private AggregateFunctionType parse(ModelAggregateFunctionEnum function) {
    final AggregateFunctionType result;
    switch (function) {
      case COUNT:
        result = AggregateFunctionType.COUNT;
        break;
      case MAXIMUM:
        result = AggregateFunctionType.MAX;
        break;
      case MINIMUM:
        result = AggregateFunctionType.MIN;
        break;
      case AVERAGE:
        result = AggregateFunctionType.AVERAGE;
        break;
      case SUM:
        result = AggregateFunctionType.SUM;
        break;
      default:
        throw new ReportingRuntimeException("Reporting interval function enum cannot be recognized ('" + function + "')");
    }
    return result;
  }

  private ParameterInfo getParameterType(ModelDataSetParameter parameter) {
    ParameterInfo parameterInfo = new ParameterInfo(parameter.name());
    String typeName = parameter.parameterType();
    // Enum, object and range handling below all follow from this, e.g. '#Color' gives Enum,
    // 'mod.Customer' gives null and 'IntegerRange' gives Integer.
    PrimitiveType primitiveType = parsePrimitiveType(typeName);
    parameterInfo.setPrimitiveType(primitiveType);
    if (PrimitiveType.Enum.equals(primitiveType)) {
      // Enum parameters get one EnumConstant per value of the enum data type, keyed by its
      // identifier.
      Collection<IMetaEnumValue> enumValues = component.core().createDataType(typeName).getEnumeration().getEnumValues().values();
      for (IMetaEnumValue enumValue : enumValues)
        parameterInfo.addEnumParameterInfo(getEnumConstantFrom(enumValue));
    }

    // A null primitive type marks an object parameter, whose type name becomes the meta object
    // name; otherwise a name ending in 'Range' marks a range, so 'DateTimeRange' is a DateTime
    // range.
    if (primitiveType == null)
      parameterInfo.setMetaObjectName(typeName);
    else if (typeName != null && typeName.endsWith("Range"))
      parameterInfo.setRange(true);

    for (ModelDataSetParameterConstraint constraint : CollectionConverters.asJava(parameter.constraints())) {
      ParameterConstraint parameterConstraint = null;
      if (constraint instanceof ModelDataSetNumericConstraint) {
        ModelDataSetNumericConstraint numericConstraint = (ModelDataSetNumericConstraint) constraint;
        ParameterNumericConstraint parameterNumericConstraint = new ParameterNumericConstraint();
        // Only the bounds the model switches on are set; an unset bound is left untouched on the
        // constraint.
        if (numericConstraint.applyBegin())
          parameterNumericConstraint.setBegin(new BigDecimal(numericConstraint.begin()));
        if (numericConstraint.applyEnd())
          parameterNumericConstraint.setEnd(new BigDecimal(numericConstraint.end()));
        parameterConstraint = parameterNumericConstraint;
      } else if (constraint instanceof ModelDataSetDateTimeConstraint) {
        ModelDataSetDateTimeConstraint dateTimeConstraint = (ModelDataSetDateTimeConstraint) constraint;
        DateTimeIntervalLength length;
        // Model interval lengths and modifiers map one to one; an unlisted value leaves length or
        // modifier null, and then no date-time constraint is created.
        switch (dateTimeConstraint.length()) {
          case DAY:
            length = DateTimeIntervalLength.DAY;
            break;
          case WEEK:
            length = DateTimeIntervalLength.WEEK;
            break;
          case MONTH:
            length = DateTimeIntervalLength.MONTH;
            break;
          case QUARTER:
            length = DateTimeIntervalLength.QUARTER;
            break;
          case YEAR:
            length = DateTimeIntervalLength.YEAR;
            break;
          case PERIOD:
            length = DateTimeIntervalLength.PERIOD;
            break;
          default:
            length = null;
            break;
        }
        DateTimeIntervalModifier modifier;
        switch (dateTimeConstraint.modifier()) {
          case LAST:
            modifier = DateTimeIntervalModifier.LAST;
            break;
          case THIS:
            modifier = DateTimeIntervalModifier.THIS;
            break;
          case NEXT:
            modifier = DateTimeIntervalModifier.NEXT;
            break;
          case PAST:
            modifier = DateTimeIntervalModifier.PAST;
            break;
          case FUTURE:
            modifier = DateTimeIntervalModifier.FUTURE;
            break;
          case ALWAYS:
            modifier = DateTimeIntervalModifier.ALWAYS;
            break;
          default:
            modifier = null;
            break;
        }
        if (length != null && modifier != null)
          parameterConstraint = new ParameterDateTimeConstraint(length, modifier);
      } else if (constraint instanceof ModelDataSetObjectConstraint) {
        ModelDataSetObjectConstraint associationConstraint = (ModelDataSetObjectConstraint) constraint;
        parameterConstraint = new ParameterObjectConstraint(associationConstraint.constraint());
      }

      // Only a constraint that was built takes the model constraint's id, which
      // readSecurityFromModel later matches against.
      if (parameterConstraint != null)
        parameterConstraint.setId(constraint.id());
      parameterInfo.addParameterConstraint(parameterConstraint);
    }

    return parameterInfo;
  }

  /**
   * Names starting with '#' become enum column types with one constant per enum value; other names
   * must match a PrimitiveType constant exactly, and null or unknown names give a null column
   * type.
   */
  private ColumnType getColumnType(String typeName) {
    ColumnType columnType;
    if (typeName == null)
      columnType = null;
    else if (typeName.startsWith("#")) {
      EnumType enumType = new EnumType();
      Collection<IMetaEnumValue> enumValues = component.core().createDataType(typeName).getEnumeration().getEnumValues().values();
      for (IMetaEnumValue enumValue : enumValues)
        enumType.addEnumConstants(getEnumConstantFrom(enumValue));
      columnType = new ColumnType(enumType);
    } else {
      try {
        PrimitiveType primitiveType = PrimitiveType.valueOf(typeName);
        columnType = new ColumnType(primitiveType);
      } catch (RuntimeException e) {
        columnType = null;
      }
    }
    return columnType;
  }

  /**
   * Unlike getColumnType, null and unknown names fall back to String and a dotted name yields null
   * to flag an object type; the '#' test runs first, so '#mod.Kind' is still Enum.
   */
  private PrimitiveType parsePrimitiveType(String typeName) {
    PrimitiveType primitiveType;
    if (typeName != null) {
      if (typeName.startsWith("#")) //Is it an enum  
        primitiveType = PrimitiveType.Enum;
      else if (typeName.indexOf('.') != -1) //Is it an object
        primitiveType = null;
      else if (typeName.equals("IntegerRange"))
        primitiveType = PrimitiveType.Integer;
      else if (typeName.equals("DecimalRange"))
        primitiveType = PrimitiveType.Decimal;
      else if (typeName.equals("DateTimeRange"))
        primitiveType = PrimitiveType.DateTime;
      else
        try {
          primitiveType = PrimitiveType.valueOf(typeName);
        } catch (RuntimeException e) {
          primitiveType = PrimitiveType.String; //Default
        }
    } else
      primitiveType = PrimitiveType.String; //Default
    return primitiveType;
  }

  private EnumConstant getEnumConstantFrom(IMetaEnumValue enumValue) {
    // Values without an image get a constant with identifier and caption key only; otherwise the
    // image name is resolved to a path through ActionUtil.
    if (enumValue.getImage().isEmpty())
      return new EnumConstant(enumValue.getIdentifier(), enumValue.getI18NCaptionKey());
    final String imagePath = ActionUtil.getImagePath(component.configuration(), component.store(), enumValue.getImage());
    return new EnumConstant(enumValue.getIdentifier(), enumValue.getI18NCaptionKey(), imagePath);
  }
}
