package com.talrero.common.search.results;

/**
 * 
 * Interface for implementing actions on or with results.
 */
public interface IResultActionInfo {
	/**
	 * Return the string to use for display on the anchor tag OR image used to link to the target method.  Generally this is used if
	 * the result action should be a constant or image used to navigate to the method and the method is expecting an identifier, say, to
	 * display some information or edit some element.  A null or blank response indicates to the portal that the IResultInfo is doing its
	 * own display using HTML+CSS(+JavaScript,etc), or is sufficiently complicated to where a value link will not generate the proper results.
	 *
	 * @return non-blank HTML string, if not using HTML, use 'custom'
	 */
	public String getDisplayName();
	
	/**
	 * Return the layout for the target exception if the layout is handled one layout at a time or null if it doesn't matter.
	 * This layout can be a public layout or a private layout and will hopefully be transformed into the appropriate layout
	 * so that the key presented to the controller is not dependent on what layout's result action linked to.
	 *
	 * @return null or layout for target command
	 */
	// (XXX): key merits renaming?
	public String getTargetPCALayout();
	
	/**
	 * Return the method for the target exception if the method is handled one method at a time with PCA and null if it doesn't matter.
	 * The key presented to the controller/ajax call will use the controller mapping and target mapping.
	 *
	 * @return null or method for target command
	 */
	// (XXX): key merits renaming?
	public String getTargetPCAMethod();

	/**
	 * When true, the action applies only after the user has selected at least one row, so it
	 * should be disabled when no row is chosen.
	 */
	public boolean isRowSelectionRequired();
	
	/**
	 * Return true if the button is enabled and false if not.  If configuring the application and not available, possibly have it as an option,
	 * otherwise strip any anchor tags and show it as non-essential.
	 *
	 * @return true if button should be enabled, false otherwise
	 */
	public boolean isButtonEnabled();
}
