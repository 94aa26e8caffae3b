/*
 * An ordered list of Ace entries, returned per resource by IAclManager.
 */
package com.talrero.portal.service.access;

import java.util.ArrayList;

public class AceSet extends ArrayList<Ace> {

	private static final long serialVersionUID = -134480357813974939L;

}
