// Stand-in for the host's connection bus: what a retrieve returns, raw rows or rows of whole objects.
package com.dravivo.basis.connectionbus.requests;

public enum ResultType {
	RAW, OBJECTS
}
