// The sample app's code (stand-in for an app's microflows): the bodies of the microflows that its model declares,
// registered with the host core by qualified name, its Java actions (a report's data set), by class name, and the code
// that computes its virtual attributes.
package com.dravivo.sampleapp

import scala.jdk.CollectionConverters._

import com.dravivo.basis.component.InternalCore
import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IXPathTextGetRequest
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject, IFeedback}
import com.dravivo.webui.internal.component.CustomJavaActionDelegateProvider
import com.dravivo.webui.reporting.DataSetResult

object SampleAppMicroflows {
  def register(core: InternalCore): Unit = {
    core.registerMicroflow("Sales.ACT_Customer_Deactivate", microflow => {
      val customer = microflow.getScope.get("Customer").get.asInstanceOf[IDravivoObject]
      customer.setValue(microflow.getContext, "Status", "Inactive")
      core.commit(microflow.getContext, customer)
      null
    })

    core.registerMicroflow("Sales.ACT_Orders_MarkPaid", microflow => {
      val orders = MicroflowAction.getObjectList(microflow.getScope, "Orders")
      orders.foreach(_.setValue(microflow.getContext, "Paid", java.lang.Boolean.TRUE))
      core.commit(microflow.getContext, orders.asJava)
      java.lang.Boolean.valueOf(orders.nonEmpty)
    })

    // takes a while, so the client runs it in the background
    core.registerMicroflow("Sales.ACT_Orders_Total", microflow => {
      Thread.sleep(1500)
      val orders = MicroflowAction.getObjectList(microflow.getScope, "Orders")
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
      Integer.valueOf(MicroflowAction.getObjectList(microflow.getScope, "Orders").size)
    })

    core.registerMicroflow("Sales.DS_Products", microflow =>
      core.retrieveXPathQuery(microflow.getContext, "//Sales.Product"))

    core.registerJavaAction("sales.datasets.OrdersPerCustomerJava", args => ordersPerCustomer(core, args))

    core.registerVirtualAttribute("Sales.Customer/OrderCount", (context, customer) => Integer.valueOf(Option(customer.getId())
      .map(id => core.retrieveXPathQueryCount(context, s"//Sales.Order[Sales.Order_Customer = ${id.toLong}]").toInt).getOrElse(0)))
  }

  /**
   * The Java data set Sales.OrdersPerCustomerJava: per customer (one, those of an id request, or all) its name, number
   * of orders and their total amount (none without orders), sorted by name and paged (limit, offset), then a row of the totals (the
   * report's aggregate row).
   */
  private def ordersPerCustomer(core: InternalCore, args: Seq[AnyRef]): DataSetResult = {
    val context = args(0).asInstanceOf[IContext]
    def customers(value: Any): Seq[IDravivoObject] = value match {
      case c: IDravivoObject => Seq(c)
      case r: IXPathTextGetRequest => core.retrieveXPathQuery(context, r.getQuery.stripSuffix("/id")).asScala.toSeq
      case l: java.util.List[_] => l.asScala.toSeq.filter(_ != null).flatMap(customers)
      case _ => core.retrieveXPathQuery(context, "//Sales.Customer").asScala.toSeq
    }
    val rows = customers(args(3)).map { c =>
      val orders = core.retrieveByPath(context, c, "Sales.Order_Customer", "Sales.Order", true).asScala
      val amounts = orders.flatMap(o => Option(o.getValue(context, "Amount").asInstanceOf[java.math.BigDecimal]))
      (c.getValue(context, "Name"), orders.size.toLong, if (amounts.isEmpty) null else amounts.reduce(_ add _))
    }.sortBy(_._1.toString)
    val offset = Option(args(2)).map(_.asInstanceOf[Integer].intValue).getOrElse(0)
    val page = rows.slice(offset, Option(args(1)).map(offset + _.asInstanceOf[Integer].intValue).getOrElse(rows.size)) :+
      ((null, rows.map(_._2).sum, rows.flatMap(r => Option(r._3)).foldLeft(java.math.BigDecimal.ZERO)(_ add _)))
    val data = new java.util.LinkedHashMap[String, java.util.List[Object]]()
    data.put("CustomerName", page.map(_._1).asJava)
    data.put("OrderCount", page.map(r => java.lang.Long.valueOf(r._2): Object).asJava)
    data.put("TotalAmount", page.map(r => r._3: Object).asJava)
    val result = new DataSetResult(data)
    result.setTotalResultCount(rows.size.toLong)
    result
  }
}
