package com.talrero.portal.bizPolicy;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * Identity data for a session: uri, DN, user name, domain and flags.
 */
public interface IPrincipalData
{
   /**
    * Key under which principal data is identified.
    */
   public static final String ID = "authInfo";

  /**
   * @param uri
   * @param dn
   * @param userName
   * @param domain
   */
  public void setInfo(String uri, String dn, String userName, String domain);

  public String getUri();
  public void setUri(String v);

  public String getDN();
  public void setDN(String v);

   /**
   * returns user name without domain in it.
   * @return String containing user name
   * */
  public String getUserName();

  public void setUserName(String v);

  @Deprecated
  public String getPassword();

  /**
   * Domain is held apart from the user name; getDomainUserName joins the two.
   */
  public String getDomain();

  public void setDomain(String v);

  public void setAuthentication(boolean v);

  public boolean isAuthenticated();

  public void setIsAdminSession(boolean v);
  public boolean isAdminSession();

  public void setIsAnonymous(boolean v);
  public boolean isAnonymous();

  @Deprecated
  public void setIsLoginSession(boolean v);
  @Deprecated
  public boolean isLoginSession();

  /**
   * Marks principal data as privileged; kept separate from the admin-session flag.
   */
  public boolean isPrivilegedInfo();
  public void setIsPrivilegedInfo(boolean v);

  /**
   * Returns the user id, if available.
   * @return userID
   */
  public IThingID getUserID();
  /**
   * Unlike the other getters here, this one can fail with a PortalException.
   */
  public IURI getUserDirectoryURI() throws PortalException;
  public void setUserID(IThingID v);

  /**
   * returns domain-qualified user name
   */
  public String getDomainUserName();
}
