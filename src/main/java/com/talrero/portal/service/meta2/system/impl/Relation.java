/*
 * A thing that stands for a relationship type; its relation type number is its own database ID,
 * which is what getRelType returns.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.system.IRelation;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;

public class Relation extends Thing implements IRelation {
	private static final long serialVersionUID = 5611448781363062915L;

	public Relation(IThingID id) {
		super(id);
	}
	
	public Relation() {
		super();
	}
	
	public int getRelType() {
		return getDbID();
	}

}
