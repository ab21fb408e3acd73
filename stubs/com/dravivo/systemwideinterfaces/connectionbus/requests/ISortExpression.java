// Stand-in for the host's connection bus: the order of a retrieve on one attribute.
package com.dravivo.systemwideinterfaces.connectionbus.requests;

public interface ISortExpression {
	enum SortDirection {
		ASC, DESC
	}
}
