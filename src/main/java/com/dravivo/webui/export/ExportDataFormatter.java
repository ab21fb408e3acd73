/*
 * Turns the rows of a column grid into one export value per column, each either plain text or a
 * date value that also carries its DateFormat and localization flag. getRowValues walks the grid's
 * columns. A column with no association steps reads its attribute directly from the row object. A
 * column with steps first follows those associations through getReferenceValue, which recurses and
 * then reads the attribute on each object it reaches. Both paths end in getFormattedValue, which
 * picks the text by the primitive's type, the export format and the flags passed in. Data rows and
 * model objects are read through separate branches, and members the context cannot read are
 * treated as null.
 */
package com.dravivo.webui.export;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.dravivo.core.component.ICore;
import com.dravivo.modelstorage.ProjectModelStore;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataColumnSchema;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType;
import com.dravivo.util.paths.AttributePath;
import com.dravivo.util.paths.MetaObjectPathStep;
import com.dravivo.util.timezone.TimeZoneUtil;
import com.dravivo.model.forms.ModelDateFormat;
import com.dravivo.webui.actions.client.ExportAction;
import com.dravivo.webui.pages.grids.columngrid.ColumnGridInformation;
import com.dravivo.webui.pages.grids.columngrid.ColumnInformation;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ExportDataFormatter {

	private final IContext context;
	private final ExportInformation exportInformation;
	private final ICore core;
	private final ProjectModelStore projectStore;

	public ExportDataFormatter(IContext context, ICore core, ProjectModelStore projectStore, ExportInformation exportInformation) {
		this.context = context;
		this.projectStore = projectStore;
		this.exportInformation = exportInformation;
		this.core = core;
	}

	/**
	 * Returns one value per column in grid order, but primary-key columns of an IDataRow are
	 * dropped, so the list can be shorter than the column list. The localized flag selects
	 * locale-based date patterns over fixed ones, and dateAsDateValue makes date columns come back
	 * as ExportDateValue.
	 */
	public List<ExportFormattedValue> getRowValues(ColumnGridInformation columnGridInformation, Object currentRowObject, boolean localized, boolean dateAsDateValue) {
		List<ExportFormattedValue> rowValues = Lists.newArrayList();

		for (ColumnInformation columnInformation : columnGridInformation.getColumnInformationData()) {
			AttributePath attributePath = columnInformation.attributePath();

			// Primary key columns of a data table are not exported.
			if (currentRowObject instanceof IDataRow) {
				IDataColumnSchema columnSchema = ((IDataRow) currentRowObject).getDataTable().getSchema().getColumnSchema(attributePath.getAttributeName());
				if (columnSchema != null && columnSchema.isPrimaryKey()) {
					continue;
				}
			}

			// An empty step list means the attribute sits on the row itself; otherwise each step
			// names an association to follow first.
			final List<MetaObjectPathStep> steps = attributePath.getMetaObjectPath().getSteps();

			ExportFormattedValue formattedValue;
			if (steps.size() == 0) {
				formattedValue = getPrimitiveValue(currentRowObject, columnInformation, localized, dateAsDateValue);
			} else {
				// The row is wrapped in a one-element list because getReferenceValue works on
				// lists, and the iterator advances one step per level of recursion.
				formattedValue = getReferenceValue(Lists.newArrayList(currentRowObject), steps.iterator(), columnInformation, localized, dateAsDateValue);
			}
			rowValues.add(formattedValue);
		}
		return rowValues;
	}

	/**
	 * Value stays null when the row is neither supported kind, when the data row lacks the column,
	 * or when read access is denied; getFormattedValue then turns a null non-date into an empty
	 * string.
	 */
	private ExportFormattedValue getPrimitiveValue(Object currentRowObject, ColumnInformation columnInformation, boolean localized, boolean dateAsDateValue) {
		AttributePath attributePath = columnInformation.attributePath();

		Object value = null;
		if (currentRowObject instanceof IDataRow) {
			IDataRow dataRow = (IDataRow) currentRowObject;
			if (dataRow.hasColumn(attributePath.getAttributeName())) {
				if (dataRow.hasReadAccess(dataRow.getColumnIndex(attributePath.getAttributeName()))) {
					value = dataRow.getValue(context, attributePath.getAttributeName());
				}
			}
		} else if (currentRowObject instanceof IDravivoObject) {
			IDravivoObjectMember<?> attributeMember = ((IDravivoObject) currentRowObject).getMember(context, attributePath.getAttributeName());
			if (attributeMember.hasReadAccess(context)) {
				value = attributeMember.getValue(context);
			}
		}

		IMetaPrimitive metaPrimitive = attributePath.getMetaPrimitive(this.core);
		return getFormattedValue(metaPrimitive, columnInformation, value, localized, dateAsDateValue);
	}

	/**
	 * Each call takes the next association step from the shared iterator and recurses on the
	 * objects it points to. Once the iterator is empty, the attribute is read on every object in
	 * the list and the texts are joined with commas, skipping nulls: three objects with values a,
	 * b and c give "a,b,c". Before the last level the list must hold exactly one object, so a
	 * many-valued association followed by a further step throws.
	 */
	private ExportFormattedValue getReferenceValue(List<?> currentRowObjects, Iterator<MetaObjectPathStep> referenceIterator, ColumnInformation columnInformation, boolean localized, boolean dateAsDateValue) {
		if (!referenceIterator.hasNext()) {
			List<ExportFormattedValue> values = Lists.newArrayList();
			for (Object currentRowObject : currentRowObjects) {
				values.add(getPrimitiveValue(currentRowObject, columnInformation, localized, dateAsDateValue));
			}
			List<String> stringValues = Lists.newArrayList();
			for (ExportFormattedValue value : values) {
				stringValues.add(value.getValue());
			}
			String joinedValues = Joiner.on(",").skipNulls().join(stringValues);
			// The result's type follows the first value alone. A date result keeps that value's
			// format and flag, and an empty join becomes a null date text.
			if (values.get(0).isDateValue()) {
				ExportDateValue dateValue = (ExportDateValue) values.get(0);
				return new ExportDateValue(joinedValues.isEmpty() ? null : joinedValues, dateValue.getFormat(), dateValue.shouldLocalize());
			} else {
				return new ExportStringValue(joinedValues);
			}
		}

		String associationName = referenceIterator.next().getAssociationName();

		if (currentRowObjects.size() != 1) {
			throw new DravivoRuntimeException("Association " + associationName + " should have only one value");
		}

		// This is the fallback when the association is unreadable, missing or empty. For DateTime
		// attributes it is an empty date value, so the column keeps its date type; otherwise it is
		// an empty string.
		IMetaPrimitive metaPrimitive = columnInformation.attributePath().getMetaPrimitive(this.core);

		ExportFormattedValue referenceValue = metaPrimitive.getType() == PrimitiveType.DateTime ?
				new ExportDateValue(null, getDateFormat(metaPrimitive, columnInformation, localized), metaPrimitive.shouldLocalizeDate()) :
				new ExportStringValue("");

		Object currentRowObject = currentRowObjects.get(0);

		if (currentRowObject instanceof IDataRow) {
			IDataRow dataRow = (IDataRow) currentRowObject;
			if (dataRow.hasColumn(associationName) && dataRow.hasReadAccess(dataRow.getColumnIndex(associationName))) {
				// The association column of a data row holds a table whose rows are the referenced
				// objects.
				IDataTable refDataTable = (IDataTable) dataRow.getValue(this.context, associationName);
				if (refDataTable != null && !refDataTable.getRows().isEmpty()) {
					referenceValue = getReferenceValue(refDataTable.getRows(), referenceIterator, columnInformation, localized, dateAsDateValue);
				}
			}
		} else if (currentRowObject instanceof IDravivoObject) {
			IDravivoObjectMember<?> associationMember = (((IDravivoObject) currentRowObject).getMember(context, associationName));
			if (associationMember.hasReadAccess(context)) {
				Object association = associationMember.getValue(context);
				if (association != null) {

					List<IDravivoObject> refDravivoObjects = Lists.newArrayList();

					// A many-valued association arrives as a list of identifiers and a single one
					// as one identifier, and each is resolved to its object. Any other value type
					// leaves the list empty, so the fallback stands.
					if (association instanceof List) {
						List<IDravivoIdentifier> refDravivoObjectIds = (List<IDravivoIdentifier>) association;
						for (IDravivoIdentifier refDravivoObjectId : refDravivoObjectIds) {
							refDravivoObjects.add(refDravivoObjectId.getObject());
						}
					} else if (association instanceof IDravivoIdentifier) {
						IDravivoIdentifier refDravivoObjectId = (IDravivoIdentifier) association;
						refDravivoObjects.add(refDravivoObjectId.getObject());
					}

					if (refDravivoObjects.size() > 0) {
						referenceValue = getReferenceValue(refDravivoObjects, referenceIterator, columnInformation, localized, dateAsDateValue);
					}
				}
			}
		}
		return referenceValue;
	}

	private ExportFormattedValue getFormattedValue(IMetaPrimitive metaPrimitive, ColumnInformation columnInformation, Object value, boolean localized, boolean dateAsDateValue) {
		// Order matters here: a missing primitive, or a null value that is not a date, returns
		// early as an empty string. Later casts and lookups therefore see non-null values, except
		// a DateTime, which may still be null.
		if (metaPrimitive == null || isNoneDateValueNull(metaPrimitive, value)) {
			return new ExportStringValue(String.valueOf(value == null ? "" : value));
		}

		// Decimals go to CSV with the export's separators and the column's precision; in other
		// formats a decimal reaches the switch's default branch.
		if (metaPrimitive.isDecimal() && this.exportInformation.exportFormat() == ExportAction.ExportFormat.CSV) {
			return new ExportStringValue(getDecimalFormat(columnInformation.precision()).format(value));
		}

		PrimitiveType primitiveType = metaPrimitive.getType();

		switch (primitiveType) {
		case Enum:
			// An enum value with no matching entry is written as its raw stored value, and a known
			// one as its translated caption.
			IMetaEnumValue enumValue = metaPrimitive.getEnumeration().getEnumValues().get(value);
			if (enumValue == null) {
				return new ExportStringValue(String.valueOf(value));
			}

			return new ExportStringValue(core.getInternationalizedString(this.context, enumValue.getI18NCaptionKey()));
		case Boolean:
			// True and false are written as the translated system texts mapped from the data
			// grid's keys.
			Map<String, String> systemTextKeyMapping = this.projectStore.getSystemTextKeyMapping();
			boolean booleanValue = (boolean) value;
			if (booleanValue) {
				return new ExportStringValue(core.getInternationalizedString(this.context, systemTextKeyMapping.get("dravivo.widget.MxDataGrid.true")));
			} else {
				return new ExportStringValue(core.getInternationalizedString(this.context, systemTextKeyMapping.get("dravivo.widget.MxDataGrid.false")));
			}
		case DateTime:
			DateFormat dateFormat = getDateFormat(metaPrimitive, columnInformation, localized);
			// A null date yields a value whose text is null; dateAsDateValue decides whether the
			// format and flag travel with it.
			String formattedDate = value == null ? null : dateFormat.format(value);
			return dateAsDateValue ? new ExportDateValue(formattedDate, dateFormat, metaPrimitive.shouldLocalizeDate()) : new ExportStringValue(formattedDate);
		default:
			return new ExportStringValue(String.valueOf(value));
		}
	}

	/**
	 * When localized, this uses the project's custom pattern for the session language in the
	 * user's locale, or the locale's SHORT style if that pattern is empty. When not localized, it
	 * reduces the format to fixed year-month-day and 24-hour patterns. The time zone is then set
	 * through TimeZoneUtil for the context if the attribute localizes dates, and otherwise set to
	 * UTC.
	 */
	private DateFormat getDateFormat(IMetaPrimitive metaPrimitive, ColumnInformation columnInformation, boolean localized) {
		DateFormat dateFormat = null;
		String customDateFormatString = projectStore.getCustomDateFormatPattern(
				this.context.getSession().getLanguage().getCode(),
				DateFormatHelper.toMxDateFormat(columnInformation.dateFormat()),
				columnInformation.customDateFormat());

		if (localized) {
			if (!customDateFormatString.isEmpty()) {
				dateFormat = new SimpleDateFormat(customDateFormatString, core.getLocale(this.context));
			} else {
				dateFormat = getDateFormat(columnInformation.dateFormat());
			}

			// Two-digit years are widened to four, so "dd/MM/yy" becomes "dd/MM/yyyy", while a
			// pattern that already has "yyyy" is kept. The format is then rebuilt in the user's
			// locale.
			if (dateFormat instanceof SimpleDateFormat) {
				String simpleDateFormatString = ((SimpleDateFormat) dateFormat).toPattern();
				if (!simpleDateFormatString.contains("yyyy")) {
					simpleDateFormatString = simpleDateFormatString.replace("yy", "yyyy");
				}
				dateFormat = new SimpleDateFormat(simpleDateFormatString, core.getLocale(this.context));
			}

		} else {
			if (!customDateFormatString.isEmpty()) {
				dateFormat = getExcelStandardDateFormatBasedOnCustomString(customDateFormatString);
			} else {
				dateFormat = getExcelStandardDateFormat(columnInformation);
			}
		}

		if (metaPrimitive.shouldLocalizeDate()) {
			TimeZoneUtil.setTimeZone(dateFormat, false, this.context);
		} else {
			dateFormat.setTimeZone(TimeZoneUtil.getUTCTimeZone());
		}

		return dateFormat;
	}

	private boolean isNoneDateValueNull(IMetaPrimitive metaPrimitive, Object value) {
		return value == null && metaPrimitive.getType() != PrimitiveType.DateTime;
	}

	private DateFormat getExcelStandardDateFormat(ColumnInformation columnInformation) {
		DateFormat dateFormat = null;
		// Each standard choice maps to a fixed pattern, CUSTOM is reduced from the column's custom
		// string, and any other value throws.
		switch(columnInformation.dateFormat()) {
		case DATE:
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			break;
		case TIME:
			dateFormat = new SimpleDateFormat("HH:mm:ss");
			break;
		case DATETIME:
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		case CUSTOM:
			dateFormat = getExcelStandardDateFormatBasedOnCustomString(columnInformation.customDateFormat());
			break;
		default:
			throw new DravivoRuntimeException("Unknown date format: " + columnInformation.dateFormat());
		}

		return dateFormat;
	}

	/**
	 * Keeps only whether the custom pattern has date letters (y or d in either case, or capital M)
	 * and time letters (h or s in either case, or small m). For example, "d/M/yy h:mm" gives
	 * "yyyy-MM-dd HH:mm:ss" and "HH:mm" gives "HH:mm:ss". A pattern with neither kind of letter
	 * falls back to "yyyy-MM-dd".
	 */
	private DateFormat getExcelStandardDateFormatBasedOnCustomString(String customDateFormat) {
		StringBuilder sb = new StringBuilder();
		if (StringUtils.containsIgnoreCase(customDateFormat, "y") || StringUtils.contains(customDateFormat, "M") || StringUtils.containsIgnoreCase(customDateFormat, "d")) {
			sb.append("yyyy-MM-dd");
		}

		if (StringUtils.containsIgnoreCase(customDateFormat, "h") || StringUtils.contains(customDateFormat, "m") || StringUtils.containsIgnoreCase(customDateFormat, "s")) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append("HH:mm:ss");
		}

		if (sb.length() == 0) {
			sb.append("yyyy-MM-dd");
		}

		return new SimpleDateFormat(sb.toString());
	}

	/**
	 * Builds the pattern from the export's separators, using only the first character of each.
	 * With group ",", decimal "." and precision 2 the pattern is "#,##0.00", so 1234.5 becomes
	 * "1,234.50"; with precision 0 no decimal point is added. Rounding follows the project's
	 * decimal rounding mode.
	 */
	private DecimalFormat getDecimalFormat(int precision) {
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		StringBuilder decimalFormatBuilder = new StringBuilder();

		if (!exportInformation.groupSeparator().isEmpty()) {
			decimalFormatBuilder.append("#,##");
			decimalFormatSymbols.setGroupingSeparator(exportInformation.groupSeparator().toCharArray()[0]);
		}
		decimalFormatBuilder.append(0);

		if (!exportInformation.decimalSeparator().isEmpty() && precision > 0) {
			decimalFormatBuilder.append(".");
			decimalFormatSymbols.setDecimalSeparator(exportInformation.decimalSeparator().toCharArray()[0]);
		}

		for (int i = 0; i < precision; i++) {
			decimalFormatBuilder.append("0");
		}

		DecimalFormat decimalFormat = new DecimalFormat(decimalFormatBuilder.toString(),decimalFormatSymbols);
		decimalFormat.setRoundingMode(this.projectStore.getProjectSettings().getDecimalRoundingMode());
		return decimalFormat;
	}

	private DateFormat getDateFormat(ModelDateFormat dateFormat) {
		// These are SHORT styles in the user's locale, so the exact pattern depends on the locale.
		switch (dateFormat) {
		case DATE:
			return DateFormat.getDateInstance(DateFormat.SHORT, core.getLocale(this.context));
		case TIME:
			return DateFormat.getTimeInstance(DateFormat.SHORT, core.getLocale(this.context));
		case DATETIME:
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, core.getLocale(this.context));
		default:
			throw new DravivoRuntimeException("Unknown date format '" + dateFormat + "'");
		}
	}


}
