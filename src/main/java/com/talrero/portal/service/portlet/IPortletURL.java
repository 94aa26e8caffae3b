package com.talrero.portal.service.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

public interface IPortletURL extends com.talrero.caf.portlet.IPortletURL
{
	/**
		URI pointing to a special private prefix, for use with addPortletURL for adding
		parameters not decodeable as "prefixed" parameters (things like website percent encoded parameters
		and such).
	*/
	static final IURI UNPREFIXED_PARAMETERS_URI = 
		new IURI(){
			// This URI has no segments, no service name and an empty string form, so it adds no
			// path of its own and only carries parameters that are not prefixed.
			@Override
			public String toString(){
				return "";
			}

			// Left empty on purpose so that this shared constant can never be changed by a caller.
			@Override
			public void initialize(String spec) { //do nothing
			}
			@Override
			public String getServiceName() {return null; }

			@Override
			public int getSize()
			{
				return 0;
			}
			@Override
			public String getSegment(int segmentIndex)
			{
				return null;
			}
			@Override
			public String getSegments(int segmentStartIndx, int segmentEndIndx)
			{
				return null;
			}
			@Override
			public String getSegments(int segmentStartIndx)
			{
				return null;
			}

			// Cloning always fails, so there is only ever one instance and code may compare it by
			// identity.
			@Override
			public Object clone() throws CloneNotSupportedException { throw new CloneNotSupportedException();}
	};

	/**
		Mode for toString(int): GET URL.
	*/
	int TOSTRINGTYPE_GET_URL = 0;
	/**
		Mode for toString(int): HTML form action.
	*/
	int TOSTRINGTYPE_HTML_FORM_ACTION = 1;
	/**
		Mode for toString(int): HTML form inputs.
	*/
	int TOSTRINGTYPE_HTML_FORM_INPUTS = 2;

	/**
	 * The URL that is set here is the base that addPortletURL paths are relative to.
	 */
	void setBaseURL(String baseURL) throws PortalException;

	String getBaseURL();

	void setPortletMethod(String portletMethod) throws PortalException;

	void setTargetAction(String rowAction) throws PortalException;

	void setTargetView(String caption) throws PortalException;
	
	void setPortletLayout(String layout) throws PortalException;
	
	void clearParameters();

	void removeParameter(String paramName);

	/**
	 * When isPrefixed is true the name is encoded with the portlet prefix; when false it is added
	 * as it is given.
	 */
	void setParameter(String paramName, String paramValue, boolean isPrefixed);
	
	void setParameter(String paramName, String[] paramValues, boolean isPrefixed);
	
	/**
	   Adds/inserts an URL with the relative path being the path pointed
	   to by the given URI, <b>relative</b> to the baseURI of this
	   portleturl.
	   <p>
	   	Note use of the special invisible URI UNPREFIXED_PARAMETERS_URI
	   	as an argument would produce a further URL which simply has the set
	   	of unprefixed parameters. This is usually not required unless you're 
	   	trying to support a scenario of an URL
	   	containing parameters that cannot be properly decoded as properly
	   	prefixed parameters.
	   
	   @param url the URI pointing to the relative path.<p>
	   @return the added URL (with a copy of the parameters of this portlet url)
	*/
	IPortletURL addPortletURL(IURI url) throws PortalException;

	/**
	 * The stringifyMode argument should be one of the TOSTRINGTYPE_* constants above, 0 to 2.
	 */
	String toString(int stringifyMode);
	
}
