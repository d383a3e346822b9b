/*
 * Declares an empty class with no fields or methods.
 */
package eu.jalvirix.hiengage.vfd.utils;

public class TextFieldFalidator {
}
