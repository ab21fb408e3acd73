package com.dravivo.webui.reporting.register;

import java.util.List;
import java.util.UUID;

/** An aggregate row of a report: its caption (text key), its function and the columns it applies to. */
public class AggregateAction {
	/** The functions of an aggregate row; a Java enum, as the report code switches on it. */
	public enum AggregateFunctionType {
		AVERAGE, COUNT, MAX, MIN, SUM
	}

	private final UUID captionKey;
	private final AggregateFunctionType aggregateFunctionType;
	private List<Boolean> applicablePerColumn;

	public AggregateAction(UUID captionKey, AggregateFunctionType aggregateFunctionType) {
		this.captionKey = captionKey;
		this.aggregateFunctionType = aggregateFunctionType;
	}

	public UUID getI18NCaptionKey() {
		return captionKey;
	}

	public AggregateFunctionType getAggregateFunctionType() {
		return aggregateFunctionType;
	}

	public List<Boolean> getApplicablePerColumn() {
		return applicablePerColumn;
	}

	public void setApplicablePerColumn(List<Boolean> value) {
		applicablePerColumn = value;
	}
}
