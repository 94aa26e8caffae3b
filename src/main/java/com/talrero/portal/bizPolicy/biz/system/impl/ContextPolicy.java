/*
 * Registers the context policy as an OSGi component under both its own interface and the general
 * business-policy interface, with name "context" and category "system". It adds no behaviour of
 * its own: activation and deactivation pass straight to the inherited viewable-policy lifecycle.
 */
package com.talrero.portal.bizPolicy.biz.system.impl;

import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.system.IContextPolicy;
import com.talrero.portal.bizPolicy.biz.view.impl.ViewablePolicy;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = {IContextPolicy.class, IBizPolicy.class}, property = {"name:String=context", "category:String=system",}, immediate = true)
public class ContextPolicy extends ViewablePolicy implements IContextPolicy {

	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		super.activate(properties);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
}
