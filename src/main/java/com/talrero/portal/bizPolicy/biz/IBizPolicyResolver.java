package com.talrero.portal.bizPolicy.biz;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.ISystemHandler;
import com.talrero.portal.system.IURI;

import java.util.Map;

/**
 * Resolves the business policy for a resource or a policy type.
 */
public interface IBizPolicyResolver extends ISystemHandler {

  /**
   * Returns the policy for the uri and the commands
   *
   * @param uri
   * @param commands
   * @throws BizException
   */
  public IBizPolicy getBizPolicy(IURI uri, Map<String, ? extends IComponent> commands) throws BizException;


  /**
   * Returns the policy for the type and the commands
   *
   * @param type
   * @param commands
   * @throws BizException
   */
  public IBizPolicy getBizPolicyByType(String type, Map<String, ? extends IComponent> commands) throws BizException;

}
