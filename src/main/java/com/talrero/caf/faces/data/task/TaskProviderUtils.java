package com.talrero.caf.faces.data.task;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

/**
 * Helpers shared by the task content providers.
 */
public class TaskProviderUtils {

	/** Resource bundle of the task display names (status, priority, operation names, ...). */
	public static final String TASK_RESOURCES = "com.talrero.caf.faces.data.task.resources.TaskResources";

	/**
	 * The localized text of a task resource, in the locale of the current faces view or else the
	 * default locale; the key itself when there is no text for it.
	 */
	public static String getTaskResource(String key) {
		Locale locale = Locale.getDefault();
		FacesContext facesContext = FacesContext.getCurrentInstance();
		if (facesContext != null && facesContext.getViewRoot() != null && facesContext.getViewRoot().getLocale() != null) {
			locale = facesContext.getViewRoot().getLocale();
		}
		try {
			return ResourceBundle.getBundle(TASK_RESOURCES, locale, TaskProviderUtils.class.getClassLoader()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
