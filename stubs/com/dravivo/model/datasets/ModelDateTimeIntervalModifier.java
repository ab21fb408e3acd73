// Stand-in for the host's model: which interval of its length a data set's date-time constraint takes.
package com.dravivo.model.datasets;

public enum ModelDateTimeIntervalModifier {
	LAST, THIS, NEXT, PAST, FUTURE, ALWAYS
}
