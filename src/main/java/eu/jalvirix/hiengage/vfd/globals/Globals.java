package eu.jalvirix.hiengage.vfd.globals;

/**
 * Holds all global data in this APP
 * 
 */
public class Globals {

	/**
	 * Set to true to enable some app console log actions
	 */
	public static final boolean DEBUG = false;

}
