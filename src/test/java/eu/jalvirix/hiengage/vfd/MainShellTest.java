/*
 * Runs the app from its launcher to the home screen under Robolectric with native graphics, so
 * drawables decode to real pixels. It checks the splash logo, home's four-page location pager, the
 * left menu's sections and toolbar titles, the back-press order, and how a home card opens its
 * location. Each test gets its MainActivityVFD from AppHost.start(), and the main content fragment
 * from AppHost.content.
 */
package eu.jalvirix.hiengage.vfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.aboutveneranda.AboutInnerGetYourSpire2;
import eu.jalvirix.hiengage.vfd.fragment.aboutveneranda.AboutMainFragment;
import eu.jalvirix.hiengage.vfd.fragment.credits.CreditDialogue;
import eu.jalvirix.hiengage.vfd.fragment.duomostore.DuomoStoreFragment;
import eu.jalvirix.hiengage.vfd.fragment.home.HomeFragment;
import eu.jalvirix.hiengage.vfd.fragment.location.LocationContainerMainFragment;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.fragment.settings.SettingEditAccountFragment;
import eu.jalvirix.hiengage.vfd.fragment.settings.SettingsMainFragment;
import eu.jalvirix.hiengage.vfd.views.HackedViewPager;
import eu.jalvirix.hiengage.vfd.views.PagerEnabledSlidingPaneLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Start, main shell and home: from the launcher on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainShellTest {

    @Rule
    public final TestRule process = AppHost.process();

    @Test
    public void launcherReachesHomeWithTheFourSyncedLocations() throws Exception {
        MainActivityVFD a = AppHost.start();
        // the splash's logo stands out from its background
        ViewGroup splash = (ViewGroup) LayoutInflater.from(a).inflate(R.layout.splash_screen_activity, null);
        // The splash's first child is an ImageView holding a bitmap; its centre pixel must be
        // fully opaque (alpha 255) and differ from the root's solid background colour.
        Bitmap logo = ((BitmapDrawable) ((ImageView) splash.getChildAt(0)).getDrawable()).getBitmap();
        int centre = logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
        assertEquals(255, Color.alpha(centre));
        assertNotEquals(((ColorDrawable) splash.getBackground()).getColor(), centre);
        assertTrue(AppHost.content(a) instanceof HomeFragment);
        assertEquals("Home", MainActivityVFD.toolbar.getTitle());
        HackedViewPager pager = (HackedViewPager) a.findViewById(R.id.pager);
        // Four pages; each is selected in turn and the looper drained before looking for that
        // page's title among the screen's texts.
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {"Museum", "Terraces", "Cathedral", "Square"};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            AppHost.idle();
            assertTrue(titles[i] + " in " + AppHost.texts(a), AppHost.texts(a).contains(titles[i]));
        }
        String version = ((TextView) a.findViewById(R.id.left_menu_app_version)).getText().toString();
        // The version label must begin with the localised "version" string, then a space and
        // "1.0".
        assertTrue(version, version.startsWith(a.getString(R.string.version) + " 1.0"));
    }

    @Test
    public void leftMenuItemsOpenTheirSectionsWithTheirTitles() throws Exception {
        MainActivityVFD a = AppHost.start();
        ExpandableListView menu = (ExpandableListView) a.findViewById(R.id.navigationExpandableListView);
        // The classes are in group order: group g of the menu must open expected[g] as the main
        // content.
        Class<?>[] expected = {HomeFragment.class, AboutInnerGetYourSpire2.class, AboutMainFragment.class,
                DuomoStoreFragment.class, SettingsMainFragment.class, CreditDialogue.class};
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            long id = menu.getExpandableListAdapter().getGroupId(g);
            // A group header is clicked by turning its packed group position into a flat list
            // position, and its group id is passed as the row id.
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), id);
            AppHost.idle();
            assertEquals(expected[g], AppHost.content(a).getClass());
            // The toolbar title must be the string that LeftDrawerMenuItems returns for the
            // clicked group's id.
            assertEquals(a.getString(LeftDrawerMenuItems.getTitleForSection((int) id)), MainActivityVFD.toolbar.getTitle());
        }
        // The profile-name edit control opens the account-edit fragment.
        a.findViewById(R.id.settings_profile_name_edit).performClick();
        AppHost.idle();
        assertEquals(SettingEditAccountFragment.class, AppHost.content(a).getClass());
    }

    @Test
    public void backClosesDrawerThenPaneThenNeedsTwoPressesOnHome() throws Exception {
        MainActivityVFD a = AppHost.start();
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.main_drawer);
        PagerEnabledSlidingPaneLayout pane = (PagerEnabledSlidingPaneLayout) a.findViewById(R.id.main_sliding_pane_layout);
        // The star opens the drawer on the END side, and the burger opens the sliding pane; back
        // closes whichever is open before doing anything else.
        MainActivityVFD.toolbar.star.performClick();
        AppHost.frames(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        a.onBackPressed();
        AppHost.frames(a);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        MainActivityVFD.toolbar.burger.performClick();
        AppHost.frames(a);
        assertTrue(pane.isOpen());
        a.onBackPressed();
        AppHost.frames(a);
        assertFalse(pane.isOpen());

        // On home with nothing open, the first back shows the "press back again" toast and keeps
        // the activity; only the second one finishes it.
        a.onBackPressed();
        AppHost.idle();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.press_back_again), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        AppHost.idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeLocationCardOpensThatLocation() throws Exception {
        MainActivityVFD a = AppHost.start();
        HackedViewPager pager = (HackedViewPager) a.findViewById(R.id.pager);
        // Page index 2 is the third location, "Cathedral", which the toolbar must show once its
        // card is clicked.
        pager.setCurrentItem(2);
        AppHost.idle();
        // The card is read as the home fragment's child fragment at the same index as the page
        // selected.
        Fragment card = ((HomeFragment) AppHost.content(a)).getChildFragmentManager().getFragments().get(2);
        card.getView().performClick();
        AppHost.idle();
        assertTrue(AppHost.content(a) instanceof LocationContainerMainFragment);
        assertEquals("Cathedral", MainActivityVFD.toolbar.getTitle());
    }
}
