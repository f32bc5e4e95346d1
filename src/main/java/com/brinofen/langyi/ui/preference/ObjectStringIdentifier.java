/*
 * Declares getId for types that expose a string identifier.
 */
package com.brinofen.langyi.ui.preference;

public interface ObjectStringIdentifier {

	public String getId();
}
