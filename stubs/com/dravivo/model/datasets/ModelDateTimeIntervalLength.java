// Stand-in for the host's model: the length of a data set's date-time constraint interval.
package com.dravivo.model.datasets;

public enum ModelDateTimeIntervalLength {
	DAY, WEEK, PERIOD, MONTH, QUARTER, YEAR
}
