// Stand-in for the host's export manager interfaces: one cell of an Excel column, and how it is written.
package com.dravivo.modules.exportmanager.interfaces.excel;

import java.text.DateFormat;

public interface IExcelCell {
	enum CellType {
		STRING, NUMERIC, DATE, BOOLEAN
	}

	void setContent(String content);
	void setCellType(CellType cellType);
	IExcelCellStyle getStyle();
	void setStyle(IExcelCellStyle style);
	void setDateFormat(DateFormat format);
	void setLocalize(boolean localize);
}
