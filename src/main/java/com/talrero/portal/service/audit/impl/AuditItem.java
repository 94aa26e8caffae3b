package com.talrero.portal.service.audit.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.audit.IAuditItem;

//----------------------------------------------------------------------------
// AuditItem - One component of the overall audit system configuration,
//             represents one audit event class. Auditing can be set up by
//             individual audit event classes, as well as whether or not
//             events of this class should be viewable only by users with
//             permission to view cross-user, system-wide audit records
//             (security audit).
//----------------------------------------------------------------------------
public class AuditItem implements IAuditItem {
	//------------------------------------------------------------------------
	// Public fields
	//------------------------------------------------------------------------
	public static final String ROOT_EVENT_FAMILY = "RootEvent";
	public static final String CAF_EVENT_FAMILY = "CAFEvent";
	public static final String DIR_PRINCIPAL_EVENT_FAMILY = "DirPrincipalEvent";
	public static final String PORTAL_EVENT_FAMILY = "PortalEvent";
	public static final String SYSTEM_EVENT_FAMILY = "SystemEvent";

	//------------------------------------------------------------------------
	// Private fields
	//------------------------------------------------------------------------
	private String family      = null;
	private String classString = null;
	private boolean securityAudit = false;
	private boolean enabled = false;
	private boolean changed = false;

	//------------------------------------------------------------------------
	// Constructors - see general remarks above
	//------------------------------------------------------------------------
	public AuditItem( String family, Class<?> clazz, boolean securityAudit, boolean enabled ) {
		// The class's fully qualified name is stored as the class string.
		this( family, clazz.getName(), securityAudit, enabled ); }

	public AuditItem( String family, String classString, boolean securityAudit, boolean enabled ) {
		setFamily(family);
		setClassString(classString);
		setSecurityAudit(securityAudit);
		setEnabled(enabled);
		// Called last because setEnabled above may have set the flag. A new item therefore always
		// starts unchanged, even when constructed enabled.
		resetChanged();	}

	/**
	 * Copies the four settings from the other item. The changed flag is not copied and starts
	 * cleared.
	 */
	public AuditItem( IAuditItem auditItem ) {
		this( auditItem.getFamily(), auditItem.getClassString(),
						auditItem.isSecurityAudit(), auditItem.isEnabled() ); }

	//------------------------------------------------------------------------
	// getFamily - Returns Audit Item Family
	// setFamily - Sets Audit Item Family
	//------------------------------------------------------------------------
	 	  public String  getFamily() {return family; }
	public    void      setFamily( String family ) { this.family = family;  }

	//------------------------------------------------------------------------
	// getClassString - Returns Audit Item Class String
	// setClassString - Sets Audit Item Class String
	//------------------------------------------------------------------------
	 	  public String  getClassString() {return classString; }
	public    void      setClassString( String classString ) { this.classString = classString; }

	//------------------------------------------------------------------------
	// isSecurityAudit - Returns true if the audit event represented by this
	//                   Audit Item is to be used only for security auditing
	// setSecurityAudit - Sets value of security audit indicator.
	//------------------------------------------------------------------------
	 	  public boolean  isSecurityAudit() {return securityAudit; }
	public    void      setSecurityAudit( boolean securityAudit ) {
		this.securityAudit = securityAudit; }

	//------------------------------------------------------------------------
	// isEnabled - Returns true if events represented by this item should
	//             be saved to the audit database.
	// setEnabled - Sets value of "audit enabled" indicator.
	//------------------------------------------------------------------------
	 	  public boolean  isEnabled() {return enabled; }
	public    void      setEnabled( boolean enabled ) { 
		// Only a real change of the enabled value marks the item changed. Setting the same value
		// again leaves the flag untouched.
		if ( this.enabled!=enabled ) changed = true;
		this.enabled = enabled; }

	//------------------------------------------------------------------------
	// hasChanged - Returns true if the enabled flag of this audit item has
	//              changed since construction or the last reset.
	// resetChanged - Un-changes this audit item (used to reset changed flag
	//                after update).
	//------------------------------------------------------------------------
	 	  public boolean  hasChanged() {return changed; }
	public    void      resetChanged() { changed = false; }

	//------------------------------------------------------------------------
	// getName - Returns string that can be used to label this audit item in
	//           the user interface
	//------------------------------------------------------------------------
	public String getName() {
		// first, just use the last part of the class string
		int index                  = classString.lastIndexOf('.');
		String name                = classString.substring(index+1);
		// Items in the root family, or with an empty family, are labeled by class name alone.
		if(StringTools.notEmpty(family) && !family.equals(AuditItem.ROOT_EVENT_FAMILY)) {
			// now add the family in brackets
			name = String.format("%s [%s]", name, family); }
		return name; }

	//------------------------------------------------------------------------
	// compareTo - Compares to another audit item. Used for sorting.
	//------------------------------------------------------------------------
	public int compareTo( IAuditItem auditEvent ) {
		// Ordering follows the display label, so it is case-sensitive. Two items with equal labels
		// compare as 0 even when their class strings differ.
		String name = getName();
		return name.compareTo(auditEvent.getName()); }
}
