// Stand-in for the host's connection bus: the way to the database of the running app.
package com.dravivo.basis.connectionbus

class ConnectionBus(val databaseUrl: String)

class ConnectionBusException(message: String, cause: Throwable) extends RuntimeException(message, cause)
