package eu.jalvirix.hiengage.vfd.interfaces;

public interface LetfMenuItemSelection {
	void OnLeftMenuItesMelected(int position);
	void OnLeftMenuItesMelected(int position, int secondaryPosition);
}
