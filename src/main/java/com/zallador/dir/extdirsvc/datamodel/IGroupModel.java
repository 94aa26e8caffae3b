package com.zallador.dir.extdirsvc.datamodel;

/**
 * Marker for group principals; it adds no methods beyond IPrincipalModel.
 */
public interface IGroupModel extends IPrincipalModel {
	// implementing classes must provide implementations of all
	// IPrincipal methods.  Additionally members may be added
	// if desired.
}
