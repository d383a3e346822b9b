package eu.jalvirix.hiengage.vfd.interfaces;

public interface LetfMenuItemSelection {
	void OnLeftMenuItemSelected(int position);
	void OnLeftMenuItemSelected(int position, int secondaryPosition);
}
