package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * Command bean for the getVmID command.
 */
public class GetVmIDBean extends CommandBean
{
  /**
   * Fixed so that serialized instances stay compatible across builds.
   */
  private static final long serialVersionUID = -7605111917949899574L;
}
