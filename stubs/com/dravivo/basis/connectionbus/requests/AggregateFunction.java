// Stand-in for the host's connection bus: the aggregate functions a retrieve can compute over a column.
package com.dravivo.basis.connectionbus.requests;

public enum AggregateFunction {
	AVG, COUNT, MAX, MIN, SUM
}
