// The sample app's code (stand-in for an app's microflows): the bodies of the microflows that its model declares,
// registered with the host core by qualified name.
package com.dravivo.sampleapp

import scala.jdk.CollectionConverters._

import com.dravivo.basis.component.InternalCore
import com.dravivo.systemwideinterfaces.core.{IDravivoObject, IFeedback}
import com.dravivo.webui.internal.component.CustomJavaActionDelegateProvider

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

    // takes a while, so the client runs it in the background
    core.registerMicroflow("Sales.ACT_Orders_Total", microflow => {
      Thread.sleep(1500)
      val orders = microflow.getScope.get("Orders").get.asInstanceOf[java.util.List[IDravivoObject]].asScala
      orders.flatMap(o => Option(o.getValue(microflow.getContext, "Amount").asInstanceOf[java.math.BigDecimal]))
        .foldLeft(java.math.BigDecimal.ZERO)(_ add _)
    })

    core.registerMicroflow("Sales.ACT_Customer_Notify", microflow => {
      val context = microflow.getContext
      val customer = microflow.getScope.get("Customer").get.asInstanceOf[IDravivoObject]
      val message = s"${customer.getValue(context, "Name")} was notified."
      val feedback = CustomJavaActionDelegateProvider.get(context)
      feedback.addTextMessageFeedback(context, IFeedback.MessageType.INFO, message, false)
      feedback.addRefreshObjectFeedback(context, customer.getId())
      message
    })

    core.registerMicroflow("Sales.ACT_Orders_Push", microflow => {
      microflow.run("PushToClient", "Orders")
      Integer.valueOf(microflow.getScope.get("Orders").get.asInstanceOf[java.util.List[_]].size)
    })

    core.registerMicroflow("Sales.DS_Products", microflow =>
      core.retrieveXPathQuery(microflow.getContext, "//Sales.Product"))
  }
}
