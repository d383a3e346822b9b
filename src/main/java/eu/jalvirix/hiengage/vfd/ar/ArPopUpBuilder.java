/*
 * Declares an empty builder class with no fields or methods.
 */
package eu.jalvirix.hiengage.vfd.ar;

public class ArPopUpBuilder {
	
	
	
}
