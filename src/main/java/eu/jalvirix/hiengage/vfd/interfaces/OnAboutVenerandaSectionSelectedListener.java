package eu.jalvirix.hiengage.vfd.interfaces;

/**
 * The activity that contains the AboutVenerandaFragment needs to implement this listener and provide ways for displaying
 * the specific sub-pages.
 * The callback will be called when and only when a true child, i.e. second level, page is requested. In case a first
 * level entry could be expanded, the callback is called when the user clicks on the down arrow.
 */
public interface OnAboutVenerandaSectionSelectedListener {
    void onAboutVenerandaSectionSelected(int section);
}
