package com.talrero.portal.mech.task.impl;

import java.util.Objects;

/**
 * Connection settings of one integration server: the "host:port" endpoint, the credentials and
 * whether to use SSL. Two infos are equal when all four settings are.
 */
public class IntegrationServerConfigInfo
{
   String m_endPoint;
   String m_userName;
   String m_password;
   boolean m_useSSL;

   public IntegrationServerConfigInfo(String endPoint, String userName, String password, boolean useSSL)
   {
      m_endPoint = endPoint;
      m_userName = userName;
      m_password = password;
      m_useSSL = useSSL;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (!(obj instanceof IntegrationServerConfigInfo))
         return false;
      IntegrationServerConfigInfo other = (IntegrationServerConfigInfo) obj;
      return m_useSSL == other.m_useSSL && Objects.equals(m_endPoint, other.m_endPoint)
         && Objects.equals(m_userName, other.m_userName) && Objects.equals(m_password, other.m_password);
   }

   @Override
   public int hashCode()
   {
      // The password is left out of the hash. Infos that are equal still hash alike, because
      // equals compares all four settings.
      return Objects.hash(m_endPoint, m_userName, Boolean.valueOf(m_useSSL));
   }

   /**
    * The password is left out, so the text is safe to log.
    */
   @Override
   public String toString()
   {
      return (m_useSSL ? "https://" : "http://") + m_userName + "@" + m_endPoint;
   }
}
