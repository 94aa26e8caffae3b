package com.talrero.portal.portlet.wm_xt_x509_cert;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Bean for X509 certificate
 */

public class X509_cert extends DBOPortletBean 
{
}
