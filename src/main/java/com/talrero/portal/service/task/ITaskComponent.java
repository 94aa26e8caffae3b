/*
 * Marker interface placing task services under IComponent, adding no members.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.system.IComponent;

public interface ITaskComponent extends IComponent {

}
