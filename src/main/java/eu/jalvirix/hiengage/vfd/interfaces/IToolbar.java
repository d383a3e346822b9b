/*
 * Contract for setting a toolbar's title text and background color.
 */
package eu.jalvirix.hiengage.vfd.interfaces;

public interface IToolbar {
    void setTitle(CharSequence charSequence);
    void setBackgroundColor();
}
