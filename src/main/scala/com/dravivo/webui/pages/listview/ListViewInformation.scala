/*
 * Holds list-view page information: the shared page data from PageInformation plus the number of
 * entries to show per page.
 */
package com.dravivo.webui.pages.listview

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.webui.pages.PageInformation

/**
 * Parameter order differs from PageInformation's: hasVirtualAttribute comes before amount and
 * pageName here, and pageName before hasVirtualAttribute in the super call.
 */
class ListViewInformation(core: ICore,
                           schema: IRetrievalSchema,
                           hasVirtualAttribute: Boolean,
                           val amount: Int,
                           pageName: String) extends PageInformation(core, schema, pageName, hasVirtualAttribute)
