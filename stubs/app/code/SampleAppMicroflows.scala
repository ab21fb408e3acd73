// The sample app's code (stand-in for an app's microflows): the bodies of the microflows that its model declares,
// registered with the host core by qualified name, and the code that computes its virtual attributes.
package com.dravivo.sampleapp

import scala.jdk.CollectionConverters._

import com.dravivo.basis.component.InternalCore
import com.dravivo.systemwideinterfaces.core.IDravivoObject

object SampleAppMicroflows {
  def register(core: InternalCore): Unit = {
    core.registerMicroflow("Sales.ACT_Customer_Deactivate", microflow => {
      val customer = microflow.getScope.get("Customer").get.asInstanceOf[IDravivoObject]
      customer.setValue(microflow.getContext, "Status", "Inactive")
      core.commit(microflow.getContext, customer)
      null
    })

    core.registerMicroflow("Sales.ACT_Orders_MarkPaid", microflow => {
      val orders = microflow.getScope.get("Orders").get.asInstanceOf[java.util.List[IDravivoObject]].asScala
      orders.foreach(_.setValue(microflow.getContext, "Paid", java.lang.Boolean.TRUE))
      core.commit(microflow.getContext, orders.asJava)
      java.lang.Boolean.valueOf(orders.nonEmpty)
    })

    core.registerMicroflow("Sales.DS_Products", microflow =>
      core.retrieveXPathQuery(microflow.getContext, "//Sales.Product"))

    core.registerVirtualAttribute("Sales.Customer/OrderCount", (context, customer) => Integer.valueOf(Option(customer.getId())
      .map(id => core.retrieveXPathQueryCount(context, s"//Sales.Order[Sales.Order_Customer = ${id.toLong}]").toInt).getOrElse(0)))
  }
}
