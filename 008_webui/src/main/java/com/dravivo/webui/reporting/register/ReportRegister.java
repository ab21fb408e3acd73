/*
 * Builds an in-memory register of reports from the project model. loadOqlQueries turns every data
 * set of every module into an OQLQuery keyed "module.dataset", adding typed columns for
 * Java-sourced data sets and a ParameterInfo per parameter, then grants user roles either to
 * everything or from the model's access lists, depending on the project security level.
 * registerReports then walks the top-level widgets of each page and recursively creates a Report
 * for each basic report or chart widget, storing it by widget id. Afterwards, the reports found
 * under that same top-level widget learn which attribute primitives to show for object-typed
 * drop-down parameters. getReport and getReports return nothing until registerReports() has run.
 */
package com.dravivo.webui.reporting.register;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.core.component.LocalComponent;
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
import com.dravivo.model.projects.ModelSecurityLevel;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.webui.actions.ActionUtil;
import com.dravivo.webui.model.forms.ModelAggregateFunctionEnum;
import com.dravivo.webui.model.forms.ModelColumnFormat;
import com.dravivo.webui.model.forms.ModelFormBase;
import com.dravivo.webui.model.forms.ModelWidget;
import com.dravivo.webui.model.reports.ModelBasicReport;
import com.dravivo.webui.model.reports.ModelBasicReportAggregate;
import com.dravivo.webui.model.reports.ModelBasicReportColumn;
import com.dravivo.webui.model.reports.ModelReportChart;
import com.dravivo.webui.model.reports.ModelReportChartSeries;
import com.dravivo.webui.model.reports.ModelReportDropDown;
import com.dravivo.webui.reporting.ColumnType;
import com.dravivo.webui.reporting.DateTimeFormat;
import com.dravivo.webui.reporting.EnumConstant;
import com.dravivo.webui.reporting.EnumType;
import com.dravivo.webui.reporting.internal.ReportingRuntimeException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ReportRegister
{	
    /**
     * Reports keyed by the id of the widget they were built from; a later widget with the same id
     * replaces the earlier entry.
     */
    private final Map<UUID, Report> reports = new HashMap<UUID, Report>();
    /**
     * Constraint texts that readSecurityFromModel compares against to decide whether roles get the
     * 'empty' option of a parameter.
     */
    public static final String EMPTY_VALUE = "(empty)";
    public static final String NOT_EMPTY_VALUE = "(not empty)";
    private final LocalComponent component;
    /**
     * Forms whose widget trees are scanned for reports; the list passed to the constructor is kept
     * as is.
     */
    private final List<ModelFormBase> pages;

    public ReportRegister(LocalComponent component, List<ModelFormBase> containers)
    {
        this.component = component;
        this.pages = containers;
    }

    public LocalComponent getComponent() {
        return component;
    }

    public Report getReport(UUID reportID) {
        return reports.get(reportID);
    }

    public Collection<Report> getReports() {
        // A view backed by the map, so it reflects reports registered after the call.
        return reports.values();
    }

    /*
     * Load all reports
     */
    public void registerReports()
    {
        // Queries must exist before reports are built, because each report looks up its data set
        // by the same "module.dataset" key.
        Map<String, OQLQuery> queries = loadOqlQueries();
        registerReports(queries);
    }

	/*
	 * Load all OQL queries from the current project
	 */
    private Map<String, OQLQuery> loadOqlQueries() 
    {
    	Map<String, OQLQuery> data = Maps.newHashMap();
    	for (ModelModule mod : component.store().getModules()) {
    		Map<String, OQLQuery> modData = Maps.newHashMap();
    		for (ModelDataSet dataSet : mod.getDocuments(ModelDataSet.class)) {
    			// Non-OQL sources get empty text; registerReport accepts empty text only when the
    			// query is flagged as an action.
    			String query = (dataSet.getSource() instanceof ModelOqlDataSetSource ? ((ModelOqlDataSetSource)dataSet.getSource()).getQuery() : "");
        		OQLQuery oq = new OQLQuery(dataSet.getName(), query);

                // Java-sourced data sets have no query text, so their result columns come from the
                // model; a column whose type getColumnType cannot map gets a null ColumnType.
                if (dataSet.getSource() instanceof ModelJavaDataSetSource) {
                    oq.setAction(true);
                    
					for (ModelDataSetColumn column : ((ModelJavaDataSetSource)dataSet.getSource()).getColumns()) {
						ColumnType type = getColumnType(column.getType());
						oq.addColumn(column.getName(), type);
					}
                }
        		
        		oq.setModuleName(mod.getName());
        		// Example: module "Sales" and data set "Orders" give the key "Sales.Orders", which
        		// a report's getDataSet value must match exactly.
        		String name = mod.getName() + '.' + dataSet.getName(); 
	    		for (ModelDataSetParameter modelParam : dataSet.getParameters()) {
	    			ParameterInfo pinfo = getParameterType(modelParam);
	    			oq.addInputParameter(pinfo);
				}
	    		
	    		modData.put(name, oq);
    		}
    		data.putAll(modData);
    	}
    	
    	// Security runs only after every query is built, because readSecurityFromModel finds
    	// queries by key in this map.
    	if (component.projectStore().getSecurity().getSecurityLevel() != ModelSecurityLevel.CHECKEVERYTHING) {
    		giveFullAccess(data);
    	}
    	else {
    		for (ModelModule mod : component.store().getModules()) {
    			readSecurityFromModel(mod, data);
    		}
    	}
    	
    	return data;
    }

    /*
     * Used when the security level is not CHECKEVERYTHING: every user role gets access
     * to all parameters, values and constraints.
     */
    private void giveFullAccess(Map<String, OQLQuery> queries) {
    	// Every user role name of the project; the same list is handed to every parameter, value
    	// and constraint below.
    	List<String> roles = Lists.newArrayList(component.projectStore().getUserRoles().keySet()); 
    	for (OQLQuery up : queries.values()) {
			// A query without input parameters has nothing to grant.
			Collection<ParameterInfo> doubles = (Collection<ParameterInfo>) up.getInputParameters();
			if (doubles == null) {
				continue;
			}
			
			for (ParameterInfo pinfo : doubles) {
			    pinfo.addUserRoles(roles);
			    // Enum parameters with known keys get every value plus the empty option; Boolean
			    // parameters get both true and false.
			    if (pinfo.getPrimitiveType() == IMetaPrimitive.PrimitiveType.Enum && pinfo.getEnumParameterInfoKeys() != null) {
			    	for (String val : pinfo.getEnumParameterInfoKeys()) {
			    		pinfo.addEnumValueUserRoleName(val, roles);
					}
			    	pinfo.addEmptyValueUserRoleNames(roles);
			    }
			    else if (pinfo.getPrimitiveType() == IMetaPrimitive.PrimitiveType.Boolean) {
			    	pinfo.addBooleanUserRoleName(true, roles);
			    	pinfo.addBooleanUserRoleName(false, roles);
			    }
			    List<ParameterConstraint> constraints = pinfo.getConstraints();
			    // Skips only the constraint part and moves on to the next parameter of the same
			    // query.
			    if (constraints == null) {
			    	continue;
			    }
			    
			    // If there is a constraints present, there must be always an option for 'empty'
			    pinfo.addEmptyValueUserRoleNames(roles);
			    for (ParameterConstraint pc : constraints) { 
			    	pc.addUserRoles(roles);
			    }
			}
		}
    }
    
    /*
     * Read UserRole information from model for all datasets in this module 
     */
	private void readSecurityFromModel(ModelModule mod, Map<String, OQLQuery> queries) {
		// Rebuilds the same "module.dataset" key as loadOqlQueries; q is used without a null
		// check, so every data set here is expected to be in the map.
		for (ModelDataSet ds : mod.getDocuments(ModelDataSet.class)) {
			String name = mod.getName() + "." + ds.getName();
			OQLQuery q = queries.get(name);
			for (ModelDataSetModuleRoleAccess ra:  ds.getDataSetAccess().getModuleRoleAccessList()) {
				List<String> roles = ra.getAllowedUserRoles();
				// An access entry with no allowed roles grants nothing.
				if (roles.size() == 0) {
					continue;
				}
				
				for (ModelDataSetParameterAccess pa : ra.getParameterAccessList()) {
					String pn = pa.getParameterName();
					// Access entries naming a parameter that the data set does not have are
					// ignored.
					ParameterInfo pi = q.getParameterInfo(pn);
					if (pi == null) {
						continue;
					}
					
					List<ParameterConstraint> constrs = pi.getConstraints();
					List<ModelDataSetConstraintAccess> ca = pa.getConstraintAccessList();
					// Three cases: a parameter with constraints grants per constraint, an enum
					// parameter without constraints grants per value, and a Boolean one grants per
					// true/false; other parameters without constraints get no roles here.
					if (constrs != null) {
						for (ModelDataSetConstraintAccess cs : ca) {
							// A disabled entry grants nothing, except that the text
							// NOT_EMPTY_VALUE still gives these roles the empty option.
							if (!cs.getEnabled()) {
								if (NOT_EMPTY_VALUE.equals(cs.getConstraintText())) {
									pi.addEmptyValueUserRoleNames(roles);
								}
								continue;
							}
							ModelDataSetParameterConstraint ctrt =  cs.getConstraint();
							// An enabled entry without a model constraint only matters when its
							// text is EMPTY_VALUE, which grants the empty option.
							if (ctrt == null) {
								if (EMPTY_VALUE.equals(cs.getConstraintText())) {
									pi.addEmptyValueUserRoleNames(roles);
								}
								continue;
							}
							
							ParameterConstraint pc= null;
							// Matches by the id that getParameterType copied from the model
							// constraint; if no constraint matches, the entry grants nothing.
							for (ParameterConstraint p : constrs) {
								if (ctrt.getId().equals(p.getId())) {
									pc = p;  // found it!
									break;
								}
							}
							if (pc != null) {
								// Granting a constraint also grants the parameter itself.
								pc.addUserRoles(roles);
								pi.addUserRoles(roles);
							}
						}
					}
					else if (IMetaPrimitive.PrimitiveType.Enum.equals(pi.getPrimitiveType())) {
						for (ModelDataSetConstraintAccess cs : ca) {
							if (cs.getEnabled()) {
								// For enums, the entry text is the enum value key passed to
								// addEnumValueUserRoleName, unless it is EMPTY_VALUE.
								if (EMPTY_VALUE.equals(cs.getConstraintText())) {
									pi.addEmptyValueUserRoleNames(roles);
								}
								else {
									pi.addEnumValueUserRoleName(cs.getConstraintText(), roles);
									pi.addUserRoles(roles);
								}
							}
						}
					}
					else if (IMetaPrimitive.PrimitiveType.Boolean.equals(pi.getPrimitiveType())) {
						for (ModelDataSetConstraintAccess cs : ca) {
							if (cs.getEnabled()) {
								// Boolean.parseBoolean returns true only for "true" in any letter
								// case, so "TRUE" grants the true option and any other text grants
								// false.
								pi.addBooleanUserRoleName(Boolean.parseBoolean(cs.getConstraintText()), roles);
								pi.addUserRoles(roles);
							}
						}
					}
				}
			}
		}
	}

    private void registerReports(Map<String, OQLQuery> queries)
    {
        // Collects the reports built under one top-level widget; clearing it after each widget
        // keeps drop-down primitives from reaching reports of other widgets.
        ArrayList<Report> currentReports = new ArrayList<Report>();

        for (ModelFormBase container : pages) {
            for (ModelWidget cfg : container.getToplevelWidgets()) {
                registerReport(cfg, queries, currentReports);
                // Must follow registerReport for the same widget, since it only updates reports
                // already gathered in currentReports.
                registerReportObjectParameterPrimitives(cfg, currentReports);
                currentReports.clear();
            }
        }
    }

    private void registerReportObjectParameterPrimitives(ModelWidget cfg, ArrayList<Report> currentReports) {

        // Children are visited first, so drop-downs at any depth below the top-level widget are
        // found.
        for (ModelWidget subCfg: WidgetListUtil.convert(cfg)) {
            registerReportObjectParameterPrimitives(subCfg, currentReports);
        }
        if (cfg instanceof ModelReportDropDown) {

            ModelReportDropDown reportDDCfg = (ModelReportDropDown) cfg;
            // Only drop-downs whose parameter type contains a dot (an object type, as
            // parsePrimitiveType treats it) and which have a non-empty attribute apply.
            if ((reportDDCfg.getParameterType().indexOf('.') != -1) && reportDDCfg.getAttribute() != null && !reportDDCfg.getAttribute().equals("")) {
                for (Report reportRep : currentReports) {
                    // Example: attribute "a.b.City" gives "City"; an attribute without a dot gives
                    // the empty string.
                    String primitiveName = StringUtils.substringAfterLast(reportDDCfg.getAttribute(), ".");

                    String parameterName = reportDDCfg.getParameterName();

                    reportRep.addObjectParameterPrimitiveNamesToShow(parameterName, primitiveName);
                }
            }
        }
    }

    private void registerReport(ModelWidget cfg, Map<String, OQLQuery> queries, ArrayList<Report> currentReports)
    {
        // Children first, so nested reports enter currentReports before the widget's own report.
        for (ModelWidget subCfg: WidgetListUtil.convert(cfg)) {
            registerReport(subCfg, queries, currentReports);
        }
        if (cfg instanceof ModelBasicReport) {
            registerReport((ModelBasicReport)cfg, queries, currentReports);
        }
        else if (cfg instanceof ModelReportChart) {
            registerReport((ModelReportChart)cfg, queries, currentReports);
        }
    }

    /**
     * Builds a table report from its data set, aggregates and columns. A missing data set or empty
     * non-action query throws ReportingRuntimeException, which ends the whole registration while
     * reports already put in the map stay there.
     */
    private void registerReport(ModelBasicReport cfg,
    							Map<String, OQLQuery> queries,
                                ArrayList<Report> currentReports) {

        Report rep = new Report();
        rep.setTitle(cfg.getName());

        OQLQuery q = queries.get(cfg.getDataSet());
        if (q == null) {
            throw new ReportingRuntimeException("No data set found for report '" + cfg.getName() + "'");
        }

        String query = q.getText();
        // Action data sets may have empty text because their rows come from Java code, not a
        // query.
        if (!q.isAction() && (query == null || "".equals(query))) {
            throw new ReportingRuntimeException("Query is empty for report '" + cfg.getName() + "'");
        }
        rep.setOQLQuery(q);

        loadReportAggregates(rep, cfg);
        loadReportSeriesInstances(rep, cfg);

        reports.put(cfg.getId(), rep);
        currentReports.add(rep);
    }

    /**
     * Same checks as the table variant; axis labels are the caption ids as strings, and charts
     * have no aggregates.
     */
    private void registerReport(ModelReportChart cfg, Map<String, OQLQuery> queries, ArrayList<Report> currentReports)
    {
        Report rep = new Report();
        rep.setTitle(cfg.getName());
        rep.setXAxisLabel(String.valueOf(cfg.getXAxisCaption().getId()));
        rep.setYAxisLabel(String.valueOf(cfg.getYAxisCaption().getId()));

        OQLQuery q = queries.get(cfg.getDataSet());
        if (q == null) {
            throw new ReportingRuntimeException("No data set found for report '" + cfg.getName() + "'");
        }

        String query = q.getText();
        if (!q.isAction() && (query == null || "".equals(query))) {
            throw new ReportingRuntimeException("Query is empty for report '" + cfg.getName() + "'");
        }
        rep.setOQLQuery(q);

        loadReportSeriesInstances(rep, cfg);

        reports.put(cfg.getId(), rep);
        currentReports.add(rep);
    }

    private void loadReportAggregates(Report rep, ModelBasicReport cfg) 
    {	
        for (ModelBasicReportAggregate agg : cfg.getAggregates()) {
            // parse throws for an aggregate function it does not map.
            AggregateAction.AggregateFunctionType function = this.parse(agg.getAggregateFunction());
            AggregateAction action = new AggregateAction(agg.getCaption().getId(), function); 
            action.setApplicablePerColumn(agg.getApplicablePerColumnAsJavaBools());
            rep.addAggregateAction(action);
        }

    }

    private void loadReportSeriesInstances(Report rep, ModelBasicReport cfg) {
    	int idx = 0;

        // A column with weight 0 is hidden; example weights [3, 0, 1] give visibility [true,
        // false, true].
        boolean[] columnVisibility1 = new boolean[cfg.getColumns().size()];
        for (int i = 0; i < columnVisibility1.length; i++) {            
            columnVisibility1[i] = cfg.getColumns().get(i).getWeight() != 0;
        }
        
        for (ModelBasicReportColumn series : cfg.getColumns())
        {
            SeriesDefinition si = new SeriesDefinition(series.getCaption().getId(), series.getDataSetColumnName());
            si.setFormat(parseFormat(series.getFormat()));

            // When there is no flag for this index, setVisible is skipped and the series keeps the
            // default visibility of SeriesDefinition.
            if (idx > columnVisibility1.length - 1) {                
                // show column by default
            } else {
                si.setVisible(columnVisibility1[idx]);
            }

            idx++;
            rep.addSeriesDefinition(si);
        }
    }

	private void loadReportSeriesInstances(Report rep, ModelReportChart cfg) {
		for (ModelReportChartSeries series : cfg.getSeriess()) {
			// Chart series are added in model order; the x-axis series, when present, is appended
			// last.
			SeriesDefinition si = new SeriesDefinition(series.getCaption().getId(), series.getDataSetColumn());
			rep.addSeriesDefinition(si);
		}
		
		// A chart without an x-axis column gets only its value series.
		if (cfg.getXAxisColumn() == null || "".equals(cfg.getXAxisColumn())) {
			return;
		}
		
		// The third argument marks this definition as the x-axis one; only it receives a format
		// here.
		SeriesDefinition si = new SeriesDefinition(cfg.getXAxisCaption().getId(), cfg.getXAxisColumn(), true);
		si.setFormat(parseFormat(cfg.getXAxisFormat()));
		rep.addSeriesDefinition(si);
	}
	
    private DateTimeFormat parseFormat(ModelColumnFormat format) {
    	// A null format falls back to DEFAULT; only MONTHNAME and WEEKDAYNAME map to special
    	// formats.
    	if (format == null) {
    		return DateTimeFormat.DEFAULT;
    	}
    	
    	DateTimeFormat result;
        switch (format) {
            case MONTHNAME:
                result = DateTimeFormat.MONTH_NAME;
                break;
            case WEEKDAYNAME:
                result = DateTimeFormat.WEEKDAY_NAME;
                break;
            default:
                result = DateTimeFormat.DEFAULT;
                break;
        }

        return result;
    }

    /**
     * Model names differ from the target names for two functions: MAXIMUM becomes MAX and MINIMUM
     * becomes MIN.
     */
    private AggregateAction.AggregateFunctionType parse(ModelAggregateFunctionEnum function) {
        AggregateAction.AggregateFunctionType result;
        switch (function) {
            case AVERAGE:
                result = AggregateAction.AggregateFunctionType.AVERAGE;
                break;
            case COUNT:
                result = AggregateAction.AggregateFunctionType.COUNT;
                break;
            case MAXIMUM:
                result = AggregateAction.AggregateFunctionType.MAX;
                break;
            case MINIMUM:
                result = AggregateAction.AggregateFunctionType.MIN;
                break;
            case SUM:
                result = AggregateAction.AggregateFunctionType.SUM;
                break;
            default:
                throw new ReportingRuntimeException("Reporting interval function enum cannot be recognized ('" + function + "')");
        }

        return result;
    }

    /**
     * Converts a model parameter into ParameterInfo: primitive type, enum values, object type
     * name, range flag and converted constraints.
     */
    private ParameterInfo getParameterType(ModelDataSetParameter modelParam) {
        ParameterInfo info = new ParameterInfo(modelParam.getName());

        String type = modelParam.getType();
        IMetaPrimitive.PrimitiveType pt = parsePrimitiveType(type);
		info.setPrimitiveType(pt);
		if (IMetaPrimitive.PrimitiveType.Enum.equals(pt)) {
			// Each enum value becomes a constant with its caption key; an image path is resolved
			// only when the value has a non-empty image.
			for (IMetaEnumValue metaEnum : component.core().createDataType(type).getEnumeration().getEnumValues().values()) {
				EnumConstant constant = new EnumConstant(metaEnum.getIdentifier(), metaEnum.getI18NCaptionKey());
				if(!metaEnum.getImage().isEmpty())
					constant.setImagePath(ActionUtil.getImagePath(component.configuration(), component.store(), metaEnum.getImage()));
				info.addEnumParameterInfo(constant);
			}
		}
		
		// A null type from parsePrimitiveType means an object parameter, so the raw type name is
		// kept. Otherwise the "Range" suffix sets the range flag: "DecimalRange" gives Decimal
		// with range set, while "Decimal" gives no range.
		if (pt == null) {
			info.setMetaObjectName(type);
		}
		else {
			if (type != null && type.endsWith("Range")) {
				info.setRange(true);
			}
		}
		
		List<ModelDataSetParameterConstraint> constraints = modelParam.getConstraints();
		for (ModelDataSetParameterConstraint c : constraints) {
			ParameterConstraint itemC = null;
			if (c instanceof ModelDataSetNumericConstraint) {
				ModelDataSetNumericConstraint num = (ModelDataSetNumericConstraint) c;
				ParameterNumericConstraint pnc =  new ParameterNumericConstraint();
				// Each bound is set only when its apply flag is on, so an unset bound stays absent
				// rather than becoming zero.
				if (num.getApplyBegin()) {
					pnc.setBegin(new BigDecimal(num.getBegin()));
				}
				
				if (num.getApplyEnd()) {
					pnc.setEnd(new BigDecimal(num.getEnd()));
				}
				itemC = pnc;
			}
			else if (c instanceof ModelDataSetDateTimeConstraint) {
				ModelDataSetDateTimeConstraint dt = (ModelDataSetDateTimeConstraint) c;
				ParameterDateTimeConstraint.DateTimeIntervalLength length;
				// Lengths and modifiers not listed become null, and the constraint is then not
				// built.
				switch (dt.getLength()) {
				case DAY:
					length = ParameterDateTimeConstraint.DateTimeIntervalLength.DAY;
					break;
				case MONTH:
					length = ParameterDateTimeConstraint.DateTimeIntervalLength.MONTH;
					break;
				case PERIOD:
					length = ParameterDateTimeConstraint.DateTimeIntervalLength.PERIOD;
					break;
				case QUARTER:
					length = ParameterDateTimeConstraint.DateTimeIntervalLength.QUARTER;
					break;
				case WEEK:
					length = ParameterDateTimeConstraint.DateTimeIntervalLength.WEEK;
					break;
				case YEAR:
					length = ParameterDateTimeConstraint.DateTimeIntervalLength.YEAR;
					break;
				default:
					length = null;
					break;
				}
				
				ParameterDateTimeConstraint.DateTimeIntervalModifier modifier;
				switch (dt.getModifier()) {
				case ALWAYS:
					modifier = ParameterDateTimeConstraint.DateTimeIntervalModifier.ALWAYS;
					break;
				case FUTURE:
					modifier = ParameterDateTimeConstraint.DateTimeIntervalModifier.FUTURE;
					break;
				case LAST:
					modifier = ParameterDateTimeConstraint.DateTimeIntervalModifier.LAST;
					break;
				case NEXT:
					modifier = ParameterDateTimeConstraint.DateTimeIntervalModifier.NEXT;
					break;
				case PAST:
					modifier = ParameterDateTimeConstraint.DateTimeIntervalModifier.PAST;
					break;
				case THIS:
					modifier = ParameterDateTimeConstraint.DateTimeIntervalModifier.THIS;
					break;
				default:
					modifier = null;
					break;
				}
				
				if (length != null && modifier != null) {
					itemC = new ParameterDateTimeConstraint(length, modifier);
				}
			}
			else if (c instanceof ModelDataSetObjectConstraint) {
				ModelDataSetObjectConstraint oc = (ModelDataSetObjectConstraint) c;
				itemC = new ParameterObjectConstraint(oc.getConstraint());
			}

            // The id copy lets readSecurityFromModel match access entries to this constraint.
            if (itemC != null) {
                itemC.setId(c.getId());
            }
			// itemC can be null here, for an unrecognized constraint class or a date-time
			// constraint with an unmapped length or modifier, and is passed on unchanged.
			info.addParameterConstraint(itemC);
		}

        return info;
    }

    /**
     * Maps a Java data set column type: null stays null, a "#" prefix builds an EnumType from the
     * data type's values, and any other text must be a PrimitiveType constant name. An unknown
     * name gives null, because valueOf throws IllegalArgumentException, which is caught as
     * RuntimeException.
     */
    private ColumnType getColumnType(String type)
    {
        ColumnType columnType;
    	if (type == null) {
            columnType = null;
        } else if(type.startsWith("#")) {
            EnumType enumType = new EnumType();
            for (IMetaEnumValue metaEnum :  component.core().createDataType(type).getEnumeration().getEnumValues().values()) {
                EnumConstant constant = new EnumConstant(metaEnum.getIdentifier(), metaEnum.getI18NCaptionKey());
                if(!metaEnum.getImage().isEmpty()) {
                    constant.setImagePath(ActionUtil.getImagePath(component.configuration(), component.store(), metaEnum.getImage()));
                }
                enumType.addEnumConstants(constant);
            }
            columnType = new ColumnType(enumType);
        } else {
            try {
                IMetaPrimitive.PrimitiveType primitiveType = IMetaPrimitive.PrimitiveType.valueOf(type);
                columnType = new ColumnType(primitiveType);
            } catch (RuntimeException exception) {
                columnType = null;
            }
        }
    	
    	return columnType;
    }
    
    /**
     * Order matters: "#" means Enum, a dotted name such as "Mod.Entity" means an object (null),
     * then the four Range names map to their element types. Any other name must be a PrimitiveType
     * constant; an unknown name or null falls back to String.
     */
    private IMetaPrimitive.PrimitiveType parsePrimitiveType(String javaType) {
    	IMetaPrimitive.PrimitiveType result;
        if (javaType != null) {
            if (javaType.startsWith("#")) {
                result = IMetaPrimitive.PrimitiveType.Enum;
            } else if (javaType.indexOf('.') != -1) {
                result = null;
            } else if (javaType.equals("IntegerRange")) {
                result = IMetaPrimitive.PrimitiveType.Integer;
            } else if (javaType.equals("FloatRange")) {
                result = IMetaPrimitive.PrimitiveType.Float;
            } else if (javaType.equals("DecimalRange")) {
                result = IMetaPrimitive.PrimitiveType.Decimal;
            } else if (javaType.equals("DateTimeRange")) {
                result = IMetaPrimitive.PrimitiveType.DateTime;
            } else {
                try {
                    result = IMetaPrimitive.PrimitiveType.valueOf(javaType);
                } catch (RuntimeException exception) {
                    result = IMetaPrimitive.PrimitiveType.String;
                }
            }
        } else {
            result = IMetaPrimitive.PrimitiveType.String;
        }

        return result;
    }

}
