/*
 * Holds one compile-time debug flag, which is set to false.
 */
package eu.jalvirix.hiengage.lib.messages;

public class EMLGlobal {
	
	public static final boolean DEBUG = false;
}
