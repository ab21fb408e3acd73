// Stand-in for the host's model: the date format of a formatted widget or grid column (model value "Date", ...).
package com.dravivo.model.forms;

public enum ModelDateFormat {
	DATE, DATETIME, TIME, CUSTOM
}
