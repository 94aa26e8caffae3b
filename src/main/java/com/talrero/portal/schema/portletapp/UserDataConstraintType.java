/*
 * Holds descriptions, a transport guarantee value and an id. Security constraints refer to it
 * through setUserDataConstraint.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface UserDataConstraintType {

  List<com.talrero.portal.schema.portletapp.DescriptionType> getDescriptions();

  com.talrero.portal.schema.portletapp.TransportGuaranteeType getTransportGuarantee();

  void setTransportGuarantee(com.talrero.portal.schema.portletapp.TransportGuaranteeType value);

  String getId();

  void setId(String value);

}
