/*
 * Produces the settings a TinyMCE based HTML editor needs: a list of spell checker languages and
 * the URLs of its editor script, model script, content stylesheet and spell check endpoint. The
 * language list comes from running the "ListDictionaries" command with "all" set to true. Every
 * URL is built on the context path reported by the cluster provider, so the links follow wherever
 * the portal is mounted.
 */
package com.talrero.portal.portlet.wm_htmltext;

import com.talrero.caf.common.ListTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the spell checker languages and the resource URLs used by the
 * TinyMCE based HTML editor.
 */
public class HTMLAreaBean {
	public String getSpellcheckerLanguages(IContext context) throws PortalException {
		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
		ICommand listDictionaries = cm.getCommand(context, "ListDictionaries");
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("all", Boolean.TRUE);
		ICommandBean cb = listDictionaries.createBean(context, properties);
		// The cast assumes the command returns a list view of views; any other result type fails
		// here with a ClassCastException.
		IListView<IView> dictionaries = (IListView<IView>)listDictionaries.handle(context, cb);
		// Build comma delimited list of available languages to be supplied later...
		List<String> languages = new ArrayList<String>(dictionaries.size());
		for(int i = 0, l = dictionaries.size(); i < l; i++) {
			IView dictionary = dictionaries.get(i);
			StringBuffer b = new StringBuffer(64);
			// For example, a dictionary named English whose URI is u gives the entry "English=u".
			b.append(dictionary.getProperty("name"))
				.append("=")			// Each option in comma separated list takes the form: Language Name=dictionary URI
				.append(dictionary.getURI());
			languages.add(b.toString());
		}
		// The entries are joined by ListTools and the joined text gets a leading "+".
		return "+" + ListTools.listToString(languages);
	}
	
	public String getSpellcheckerUrl() throws PortalException {
		// Targets the dispatch method registered by TinyMCESpellcheck under the name
		// "TinyMCESpellcheck".
		return getContextPath() + "/?method=TinyMCESpellcheck";
	}
	
	public String getEditorJs() throws PortalException {
		return getContextPath() + "/wm_cafshared/ui/js/tiny_mce/tinymce.min.js";
	}
	
	public String getModelJs() throws PortalException {
		return getContextPath() + "/wm_cafshared/dyn/j/ui/js/controls/standard/htmlinput.js";
	}
	
	public String getContentCss() throws PortalException {
		return getContextPath() + "/wm_cafshared/ui/css/tinymce-content.css";
	}
	
	/**
	 * Protected, so a subclass can move every editor URL at once by overriding this single method.
	 */
	protected String getContextPath() throws PortalException {
		IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
		return cp.getContextPath();
	}
}
