/*
 * Gives the HTML input renderer the dictionaries available for spell checking, as a map from
 * dictionary URI string to display name. It runs the same "ListDictionaries" command with "all"
 * set to true. A PortalException is rethrown wrapped in the unchecked FacesException, since
 * listDictionaries declares no checked exceptions.
 */
package com.talrero.portal.portlet.wm_htmltext;

import com.talrero.caf.faces.render.html.input.HTMLInputRenderer;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.faces.FacesException;

/**
 * Basic helper implementation that populates list of language dictionaries
 * that are available in the system.
 */
public class PortalHTMLInputHelper implements HTMLInputRenderer.HTMLInputHelper {
	
	// Lists the languages available for spellchecking in TinyMCE, keyed by dictionary URI
	@SuppressWarnings("unchecked")
	public Map<String, String> listDictionaries() {
		try {
			IContext context = ContextFactory.acquireContext(true);
			ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
			ICommand listDictionaries = cm.getCommand(context, "ListDictionaries");
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("all", Boolean.TRUE);
			ICommandBean cb = listDictionaries.createBean(context, properties);
			// The cast assumes the command returns a list view of views, as the other callers of
			// this command do.
			IListView<IView> dictionaries = (IListView<IView>)listDictionaries.handle(context, cb);
			// LinkedHashMap keeps the dictionaries in the order the command returned them, so the
			// renderer lists them in that order.
			Map<String, String> result = new LinkedHashMap<String, String>(dictionaries.size());
			for(int i = 0, l = dictionaries.size(); i < l; i++) {
				IView dictionary = dictionaries.get(i);
				// The URI string is the key, so a second dictionary with the same URI replaces the
				// first one's name but keeps its position.
				result.put(dictionary.getURI().toString(), (String)dictionary.getProperty("name"));
			}
			return result;
		} catch (PortalException e) {
			throw new FacesException(e);
		}
	}
}
