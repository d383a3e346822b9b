/*
 * Declares an empty class with no fields or methods.
 */
package eu.jalvirix.hiengage.vfd.utils.images;

public class MyImageLoderOld {
}
