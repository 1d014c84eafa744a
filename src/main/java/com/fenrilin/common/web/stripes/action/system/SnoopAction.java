/*
 * Forwards every request to the system snoop page and does nothing else.
 */
package com.fenrilin.common.web.stripes.action.system;

import com.fenrilin.common.web.stripes.StripesWebConst;
import com.fenrilin.common.web.stripes.action.ActionBase;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@UrlBinding("/Snoop.action")
public class SnoopAction extends ActionBase
{
	private static final Logger log = LoggerFactory.getLogger(SnoopAction.class);


	public SnoopAction() { }


	@DefaultHandler
	public Resolution onDefault()
	{
		// Nothing needs to be bound or validated first; the forward target is a shared constant.
		return getResolutionHelper().forward(StripesWebConst.SYSTEM_PAGE_SNOOP);
	}

}
