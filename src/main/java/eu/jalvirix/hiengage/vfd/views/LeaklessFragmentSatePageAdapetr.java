/*
 * Declares an empty class with no fields, constructors or methods.
 */
package eu.jalvirix.hiengage.vfd.views;

public class LeaklessFragmentSatePageAdapetr {
}
