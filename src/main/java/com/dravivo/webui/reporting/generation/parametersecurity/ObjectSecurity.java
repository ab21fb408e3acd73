/*
 * Decides which objects of a parameter's meta object the user may pick, using an XPath query built
 * from the parameter's object constraints that apply to the user's roles. checkRights builds that
 * query once and records hasRight and hasFullRight. getPossibleObjects, hasRightOnParameter and
 * getObjectIdRequest each call it first, so they may be used in any order. getPossibleObjects
 * lists allowed objects with captions, hasRightOnParameter tests a single id, and
 * getObjectIdRequest returns an id request that it does not execute; the two retrieving methods
 * mark their requests with security disabled.
 */
package com.dravivo.webui.reporting.generation.parametersecurity;

import com.dravivo.basis.component.InternalCore;
import com.dravivo.basis.connectionbus.data.DataColumnSchema;
import com.dravivo.basis.connectionbus.data.DataTable;
import com.dravivo.basis.connectionbus.requests.ResultType;
import com.dravivo.basis.connectionbus.requests.RetrievalSchema;
import com.dravivo.basis.connectionbus.requests.types.XPathTextGetRequest;
import com.dravivo.core.CoreException;
import com.dravivo.logging.ILogManager;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IXPathTextGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.webui.reporting.register.ParameterConstraint;
import com.dravivo.webui.reporting.register.ParameterInfo;
import com.dravivo.webui.reporting.register.ParameterObjectConstraint;
import com.dravivo.webui.reporting.register.Report;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class ObjectSecurity extends ParameterSecurity {

	private final IContext context;
	/**
	 * Null until checkRights runs for a parameter with a non-empty meta object name.
	 */
	private String query;
	private boolean hasChecked;
	private boolean hasRight;
	private boolean hasFullRight;
	private final InternalCore core;
	private final Report report;
	private final ILogManager logManager;
	
	public ObjectSecurity(final IContext context, final InternalCore core, final ParameterInfo parameterInfo, final Set<String> userRoleNames, final Report report, final ILogManager logManager) {
		super(parameterInfo, userRoleNames);
		this.context = context;
		this.core = core;
		this.report = report;
		this.logManager = logManager;
	}

	public void checkRights() {
		if (!this.hasChecked) {
			// A missing or empty meta object name leaves hasRight false and builds no query.
			if (this.parameterInfo.getMetaObjectName() != null && !this.parameterInfo.getMetaObjectName().equals("")) {
				final StringBuilder sb = getXPathQuery();
				this.query = sb.toString();
				this.hasRight = true;
			}
			// Set in both branches, so the query is built at most once per instance.
			this.hasChecked = true;
		}
	}

	/**
	 * Returns null when there is no right, no caption attribute for the parameter, no result
	 * columns or no caption column. Otherwise it maps each object id, as a decimal string, to its
	 * caption, sorted ascending by the caption attribute. Rows with a null caption are skipped.
	 */
	public HashMap<String, String> getPossibleObjects() throws CoreException {
		HashMap<String, String> possibleObjects = null;
		checkRights();
		if (this.hasRight) {
			final String captionAttributeName = this.report.getObjectParameterPrimitiveNamesToShow(this.parameterInfo.getName());
			if (captionAttributeName != null) {
				final XPathTextGetRequest query = core.createXPathTextGetRequest();		
				query.setQuery(this.query);
				query.setResultType(ResultType.RAW);
				final RetrievalSchema schema = core.createRetrievalSchema();
				query.setRetrievalSchema(schema);
				query.setSecurityDisabled(true);
				schema.setAssociationDepth(-1);
				schema.addSortExpression(captionAttributeName, ISortExpression.SortDirection.ASC);
				final DataTable objectsTable = core.retrieveOQLDataTable(context, query);
				if (objectsTable.getSchema().getColumnCount() > 0) {
					final DataColumnSchema captionColumn = objectsTable.getSchema().getColumnSchema(
							captionAttributeName);
					if(captionColumn != null) {
						final int captionColumnIndex = captionColumn.getIndex();
						possibleObjects = new LinkedHashMap<String, String>();					
						final IMetaPrimitive metaPrimitive = captionColumn.getMetaPrimitive();
						final IMetaPrimitive.PrimitiveType type = metaPrimitive == null ? null : metaPrimitive.getType();
						final boolean isEnum = type == null ? false : type.equals(IMetaPrimitive.PrimitiveType.Enum);
						for (final Iterator<?> objectsIterator = objectsTable.iterator(); objectsIterator.hasNext();) {
							final IDataRow mxObject = (IDataRow) objectsIterator.next();
							Object value = mxObject.getValue(context, captionColumnIndex);
							if (value != null) {
								// Enum captions go from identifier to caption key to translated
								// text; an identifier with no matching enum value is used as the
								// key itself.
								if (isEnum) {
									final String captionKey = getEnumI18NCaptionKey(metaPrimitive, value.toString());
									value = core.getInternationalizedString(context, captionKey);
								}
								// Column 0 is read as the object's identifier.
								final IDravivoIdentifier id = (IDravivoIdentifier) mxObject.getValue(context, 0);
								possibleObjects.put(id.toLong()+"", value.toString());
							}
						}
					}
				}
			}
		}
		return possibleObjects;
	}

	/**
	 * Narrows the cached query to one id, so //Name and 42 give //Name[id=42]/id, and grants the
	 * right when any row comes back. A core failure is logged and rethrown as a Custom-category
	 * UserException.
	 */
	public boolean hasRightOnParameter(final long objectId) throws UserException {
		checkRights();
		final StringBuilder sb = new StringBuilder(this.query);
		sb.append("[id=").append(objectId).append("]/id");
		DataTable objectsTable;
		try {
			final XPathTextGetRequest query = core.createXPathTextGetRequest();		
			query.setQuery(sb.toString());
			query.setResultType(ResultType.RAW);
			final RetrievalSchema schema = core.createRetrievalSchema();
			query.setRetrievalSchema(schema);
			query.setSecurityDisabled(true);
			schema.setAssociationDepth(-1);
			objectsTable = core.retrieveOQLDataTable(context, query);
		} catch (final CoreException e) {
			final String msg = "Cannot determine security rights for report object parameter.";
			this.logManager.getLogNode("Reporting").error(msg, e);
			throw new UserException(UserException.ExceptionCategory.Custom, msg);
		}
		return objectsTable.getRowCount() > 0;
	}

	/**
	 * Appends /id, so //Name becomes //Name/id; the request is built here but not executed.
	 */
	public IXPathTextGetRequest getObjectIdRequest() {
		checkRights();
		final StringBuilder sb = new StringBuilder(this.query);
		sb.append("/id");
		final IXPathTextGetRequest request = core.createXPathTextGetRequest();
		request.setQuery(sb.toString());
		return request;
	}

	/**
	 * Appends the XPath text of each applying object constraint, in order, after //MetaObjectName,
	 * so constraints C1 and C2 give //Name C1 C2 with no separator. A missing constraint list, or
	 * one in which no constraint applies, sets hasFullRight. An applying constraint of another
	 * kind throws.
	 */
	private StringBuilder getXPathQuery() {
		StringBuilder xPathQuery = null;
		if (this.parameterInfo.getConstraints() != null) {
			for (final ParameterConstraint constraint : this.parameterInfo.getConstraints()) {
				if (constraint.shouldBeApplied(this.userRoleNames)) {
					if (constraint instanceof ParameterObjectConstraint) {
						final ParameterObjectConstraint objectConstraint = (ParameterObjectConstraint) constraint;
						if (xPathQuery == null) {
							xPathQuery = new StringBuilder();
						}
						xPathQuery.append(objectConstraint.getXPathConstraint());
					} else {
						throw new DravivoRuntimeException("Invalid constraint for object parameter type: " + constraint);
					}
				}
			}
			if (xPathQuery == null) {
				this.hasFullRight = true;
			}
		} else {
			this.hasFullRight = true;
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("//").append(this.parameterInfo.getMetaObjectName());
		if (xPathQuery != null) {
			sb.append(xPathQuery);
		}
		return sb;
	}

	/**
	 * Returns the caption key of the enum value whose identifier matches; otherwise it returns the
	 * internal name unchanged.
	 */
	private String getEnumI18NCaptionKey(final IMetaPrimitive metaPrimitive, String enumInternalName) {
		if (enumInternalName != null && metaPrimitive.getEnumValues() != null) {
			for (final IMetaEnumValue enumValue : metaPrimitive.getEnumValues()) {
				if (enumInternalName.equals(enumValue.getIdentifier())) {
					return enumValue.getI18NCaptionKey();
				}
			}
		}
		return enumInternalName;
	}


	/**
	 * False until checkRights has run.
	 */
	public boolean hasFullRight() {
		return this.hasFullRight;
	}

	public boolean hasRight() {
		return this.hasRight;
	}
}
