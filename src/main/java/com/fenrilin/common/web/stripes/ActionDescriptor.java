/*
 * Chainable description of a Stripes action target, holding the bean class, an optional event name
 * and URL parameters. It renders to a URL through StripesUtils.getUrlBinding. ResolutionHelper's
 * forward and redirect overloads read only the bean type and event name.
 */
package com.fenrilin.common.web.stripes;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.stripes.action.ActionBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionDescriptor {
	
	private static final Logger log = LoggerFactory.getLogger(ActionDescriptor.class);

	private Class<? extends ActionBean> beanType;
	private String eventName;
	private Map<Object, Object> params = new HashMap<Object, Object>();
	
	public ActionDescriptor(Class<? extends ActionBean> beanType) {
		this.beanType = beanType;
	}
	
	public ActionDescriptor(Class<? extends ActionBean> beanType, String eventName) {
		this.beanType = beanType;
		this.eventName = eventName;
	}
	
	public Class<? extends ActionBean> getBeanType() {
		return this.beanType;
	}
	
	public String getEventName() {
		return this.eventName;
	}
	
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	
	public ActionDescriptor addParameter(Object paramName, Object... paramValues) {
		// The varargs array is stored as the value, replacing earlier values for that name. For
		// example, addParameter("id", 1, 2) stores {1, 2}.
		this.params.put(paramName, paramValues);		
		return this;
	}

	public ActionDescriptor addParameters(Map<?, ?> params) {
		// Values are stored as given, not wrapped in arrays.
		this.params.putAll(params);
		return this;
	}

	public String toUrl() {
		return StripesUtils.getUrlBinding(this.beanType, this.eventName, this.params);
	}

	@Override
	public String toString() {
		return toUrl();
	}

}
