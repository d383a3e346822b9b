/*
 * Callback for a left-menu pick, by position or position plus sub-position.
 */
package eu.jalvirix.hiengage.vfd.interfaces;

public interface LeftMenuItemSelection {
	void OnLeftMenuItemSelected(int position);
	void OnLeftMenuItemSelected(int position, int secondaryPosition);
}
