package com.fenrilin.common.web.stripes.action.system;

import com.fenrilin.common.web.stripes.action.ActionBase;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.validation.Validate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@UrlBinding("/Forward.action")
public class ForwardAction extends ActionBase
{
	private static final Logger log = LoggerFactory.getLogger(ForwardAction.class);


	@Validate(required = true)
	private String target;


	@DefaultHandler
	public Resolution onDefault()
	{
		return getResolutionHelper().forward(target);
	}


	public String getTarget() { return this.target; }

	public void setTarget(String target) { this.target = target; }

}
