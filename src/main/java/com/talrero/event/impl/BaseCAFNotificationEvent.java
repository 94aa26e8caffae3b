package com.talrero.event.impl;

import com.talrero.caf.event.impl.CAFEvent;
import com.talrero.event.ICAFNotificationBean;
import com.talrero.event.impl.helpers.CAFEventClassLoaderHelper;
import com.talrero.rtl.util.ObjectUtil;

import java.io.ByteArrayInputStream;

/** abstract impl for CAFNotification Events */
public abstract class BaseCAFNotificationEvent extends CAFEvent
{
  private static final long serialVersionUID = 1L;

  /**
   * The live bean is transient; only serializedBean survives serialization, and the getter
   * rebuilds the bean from it on first access after transfer.
   */
  private transient ICAFNotificationBean cafNotificationBean;
  private byte[] serializedBean;


  /** creates an empty event that can be raised */
  public BaseCAFNotificationEvent()
  {
    // empty ctor
  }

  /** creates an event with an associated bean */
  public BaseCAFNotificationEvent(ICAFNotificationBean cafNotificationBean)
  {
    setCafNotificationBean(cafNotificationBean);
  } // end ctor


  public ICAFNotificationBean getCafNotificationBean()
  {
    if (cafNotificationBean == null && serializedBean != null)
    {
      // we need to deserialize the bean
      ClassLoader classLoader = CAFEventClassLoaderHelper.getClassLoader(getWebAppID());
      ByteArrayInputStream bais = new ByteArrayInputStream(serializedBean);
      cafNotificationBean = (ICAFNotificationBean) ObjectUtil.load( bais, classLoader );
    } // end if
    return cafNotificationBean;
  } // end getCafNotificationBean()

  /**
   * Stores both the live bean and its serialized bytes, and copies its web app ID; a null bean
   * fails on getWebAppID.
   */
  public void setCafNotificationBean(ICAFNotificationBean cafNotificationBean)
  {
    this.cafNotificationBean = cafNotificationBean;
    serializedBean = ObjectUtil.save( cafNotificationBean );
    setWebAppID(cafNotificationBean.getWebAppID());
  } // end setCafNotificationBean()

} // end BaseCAFNotificationEvent
