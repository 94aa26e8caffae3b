/*
 * Builds a password rule by reflection from a simple class name in this package, such as
 * MinimumPasswordLengthPolicy, using its no-argument constructor.
 */
package com.talrero.portal.service.dir.impl.password;

import com.talrero.portal.service.dir.IPasswordPolicyType;

public class PasswordPolicyFactory
{
  public IPasswordPolicyType createPolicy(String type)
    throws Exception
  {
    IPasswordPolicyType policy = null;
    String name = getClass().getPackage().getName() + '.' + type;
    // An unknown type name makes loadClass throw ClassNotFoundException, which reaches the caller.
    Class<?> clazz = PasswordPolicyFactory.class.getClassLoader().loadClass(name);
    if (clazz != null) {
      policy = (IPasswordPolicyType)clazz.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
    }
    return policy;
  }
}
