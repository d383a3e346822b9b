package eu.jalvirix.hiengage.vfd.interfaces;

/**
 * Interface for the implementation for intercepting back button press event
 */
public interface IOnBackPressed {
    /**
     * Intercept back button pressed event on registered Fragments
     * @return false to force the parent activity to call it's own OnBackPressed() implementation, true to intercept the backpressed event and not call back the parent one.
     */
    boolean onBackButtonPress();
}
