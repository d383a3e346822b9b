/*
 * Runs the app's single main screen: a central content frame, a left sliding menu pane, and a
 * right drawer that holds the travel-note panel. Menu taps reach OnLeftMenuItemSelected and map
 * taps reach onMapItemSelected; both first pop the back stack down to the home entry and then
 * replace the central frame with a fragment looked up or built through
 * HandyFragmentManager.getFrag. Detail screens are stacked on top of that frame by
 * showModalFragment, and lastModalFragment tracks the one on top. Back presses close the drawer,
 * then the pane, then the modal, and only then unwind the stack. Beacon sightings and settings
 * changes arrive through EventBus only between onResume and onPause.
 */
package eu.jalvirix.hiengage.vfd.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.camera.VideoActivity5;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventCodeSeen;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventSettingsChanged;
import eu.jalvirix.hiengage.vfd.fragment.BeaconDialogueHolder;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrow;
import eu.jalvirix.hiengage.vfd.fragment.OverallMap;
import eu.jalvirix.hiengage.vfd.fragment.aboutveneranda.AboutInnerGetYourSpire2;
import eu.jalvirix.hiengage.vfd.fragment.aboutveneranda.AboutMainFragment;
import eu.jalvirix.hiengage.vfd.fragment.agenda.AgendaEventDetailFragment;
import eu.jalvirix.hiengage.vfd.fragment.agenda.AgendaFragment;
import eu.jalvirix.hiengage.vfd.fragment.credits.CreditDialogue;
import eu.jalvirix.hiengage.vfd.fragment.duomostore.DuomoStoreFragment;
import eu.jalvirix.hiengage.vfd.fragment.duomostore.StoreDetailFragment;
import eu.jalvirix.hiengage.vfd.fragment.home.HomeFragment;
import eu.jalvirix.hiengage.vfd.fragment.home.MapList;
import eu.jalvirix.hiengage.vfd.fragment.location.LocationContainerMainFragment;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.LocationPoiDetailFragment;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.MultibeaconPoiDetailFragment;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.fragment.menu.NavigationLeftFragment;
import eu.jalvirix.hiengage.vfd.fragment.settings.SettingEditAccountFragment;
import eu.jalvirix.hiengage.vfd.fragment.settings.SettingsMainFragment;
import eu.jalvirix.hiengage.vfd.fragment.travelnote.TravelNoteBtnFrag;
import eu.jalvirix.hiengage.vfd.fragment.travelnote.TravelNoteGalleryOpenFragment;
import eu.jalvirix.hiengage.vfd.inappheplers.PurchaseProvider;
import eu.jalvirix.hiengage.vfd.interfaces.LeftMenuItemSelection;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;
import eu.jalvirix.hiengage.vfd.sandbox.audio.AudioRecordTest;
import eu.jalvirix.hiengage.vfd.utils.CheckAndPromtForBtColored;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;
import eu.jalvirix.hiengage.vfd.views.MyToolbar;
import eu.jalvirix.hiengage.vfd.views.PagerEnabledSlidingPaneLayout;

import java.util.List;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class MainActivityVFD extends PurchaseProvider implements TravelNoteBtnFrag.ITravelNotesBtn, LeftMenuItemSelection, ModalFragmentManager {

    /**
     * Intent extra read in onCreate and onNewIntent; when true, the location terrace subsection is
     * opened.
     */
    public static final String ARG_GOTO_TERRACES = "ARG_GOTO_TERRACES";
    /**
     * Intent extra holding a store id; when present at creation, that store's detail is shown as a
     * restaurant entry.
     */
    public static final String ARG_GOTO_RISTORO = "ARG_GOTO_RISTORO";
    /**
     * Extra read only in onNewIntent; it carries the message id that showPoiDetailFragment puts
     * into the relaunch intent.
     */
    private static final String ARG_MSG_ID = "msgId";
    private static final boolean DEBUG = false;
    private static final String TAG = "MainActivityVFD";
    private static final int CONTAINER_LAYOUT = R.layout.main_activity;
    /**
     * Static, so it holds the toolbar found by the most recent onCreate of any instance.
     */
    public static MyToolbar toolbar;
    private final int CENTRAL_CONTENT_FRAME = R.id.content_frame;
    private final int LEFT_PANEL_CONTAINER = R.id.main_drawer_left_frame;
    private final int RIGHT_PANEL_CONTAINER = R.id.main_drawer_right_frame;
    private final int LEFT_SLIDING_PANEL = R.id.main_sliding_pane_layout;
    /**
     * Created lazily by onBackPressed and reused to time out the press-back-again window.
     */
    Handler hand;
    Toast toast;
    HandyFragmentManager hfm;
    private FragmentManager fm;
    private DrawerLayout drawer;
    private PagerEnabledSlidingPaneLayout pagerEnabledSlidingPaneLayout;
    private SettingEditAccountFragment settingEditAccountFragment;
    /**
     * Mirrors the latest intent's ARG_GOTO_TERRACES value.
     */
    private Boolean gotoTerraces = false;
    /**
     * Name of the back stack entry that holds the home fragment; every menu switch pops down to
     * this entry and keeps it.
     */
    private final String HOME_TAG = "home";
    /**
     * -1 means no menu item is remembered, so the next tap on any item is treated as new;
     * onBackPressed resets it to -1 so that a tap after going back reloads the section.
     */
    int lastMenuItemSelected = -1;
    int lastSubsectionSelected = 0;
    String lastLocationTag = "";
    /**
     * Detail fragment currently stacked over the central content, or null when none is showing;
     * onBackPressed pops it before the normal back handling.
     */
    private Fragment lastModalFragment = null;
    /**
     * True when the notification setting has any stored value; beacon popups are then skipped.
     */
    private boolean notificationDisabled = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is needed so that getIntent returns this new intent rather than the one that
        // first created the activity.
        super.onNewIntent(intent);
        setIntent(intent);
        final Intent myIntent = getIntent();
        final String msgId = myIntent.getStringExtra(ARG_MSG_ID);
        // The POI id and the terrace flag are checked independently, so one intent can trigger
        // both.
        if (msgId != null) {
            showPOIDetail(msgId);
        }
        gotoTerraces = myIntent.getBooleanExtra(ARG_GOTO_TERRACES, false);
        if (gotoTerraces) {
            OnLeftMenuItemSelected(LeftDrawerMenuItems.SUBSECTION_LOCATION_TERRAZZA);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Reads the saved language before super.onCreate and setContentView, so that the layout is
        // inflated with the chosen resources.
        PrefsWrapper pw = new PrefsWrapper(this);
        String shortLang = pw.get("eu.jalvirix.hiengage.vfd.userinfo.app_lang");
        pw.release();

        // An empty or missing value leaves the system locale alone. "it" selects Italian, and any
        // other stored code falls back to English.
        if (!TextUtils.isEmpty(shortLang)) {
            Locale newLocale = Locale.ENGLISH;

            if (shortLang.equals("it")) {
                newLocale = Locale.ITALIAN;
            }

            Locale.setDefault(newLocale);
            Configuration config = new Configuration();
            config.locale = newLocale;
            getResources().updateConfiguration(config, null);
        }

        //stop save instance state
        if (savedInstanceState != null) {
            // Removing the support-library fragment state before super.onCreate stops the
            // FragmentManager from restoring old fragments. The home, menu and travel-note
            // fragments added below are therefore not duplicated after a recreation.
            savedInstanceState.remove("android:support:fragments");
        }

        super.onCreate(savedInstanceState);
        setContentView(CONTAINER_LAYOUT);

        pagerEnabledSlidingPaneLayout = (PagerEnabledSlidingPaneLayout) findViewById(R.id.main_sliding_pane_layout);
        pagerEnabledSlidingPaneLayout.setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelOpened(View panel) {
                super.onPanelOpened(panel);
                GaSingleton.getInstance(MainActivityVFD.this).sendScreenView("Menu");
            }
        });
        fm = getSupportFragmentManager();
        hfm = new HandyFragmentManager(fm, CENTRAL_CONTENT_FRAME);

        // After the restored state is cleared, no fragment tagged home exists, so a new
        // HomeFragment is built here.
        HandyFragmentManager.TaggedFragment f = HandyFragmentManager.getFrag(fm, HOME_TAG, new HandyFragmentManager.CreateFragIfNotExist() {
            @Override
            public Fragment getFragment(String tag) {
                return new HomeFragment();
            }
        });
        // The home fragment gets its own back stack entry. This keeps the entry count at 1 or more
        // while home is showing, which the back-press logic and the finish listener below rely on.
        fm.beginTransaction().add(CENTRAL_CONTENT_FRAME, f.frag, f.tag).addToBackStack(HOME_TAG).commit();

        Fragment travelNotes = new TravelNoteBtnFrag();
        // The side panels are replaced without back stack entries, so they never add to the count
        // used for exiting.
        fm.beginTransaction().replace(RIGHT_PANEL_CONTAINER, travelNotes).commit();
        Fragment leftMenu = new NavigationLeftFragment();
        fm.beginTransaction().replace(LEFT_PANEL_CONTAINER, leftMenu).commit();
        drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        SlidingPaneLayout spl = (SlidingPaneLayout) findViewById(R.id.main_sliding_pane_layout);

        // Installs the listener that keeps the right drawer locked while the left pane moves.
        hackPaneLayoutAndDrawer(spl, drawer);

        // Passes the panel ids so that closing the drawer resets the right panel to its button
        // fragment.
        configLeftDrawer(drawer, findViewById(R.id.main_central_container), LEFT_PANEL_CONTAINER, RIGHT_PANEL_CONTAINER);

        toolbar = (MyToolbar) findViewById(R.id.main_toolbar);
        // The star opens the right drawer and the burger opens the left sliding pane.
        toolbar.star.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.RIGHT);
            }
        });
        toolbar.burger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spl.openPane();
            }
        });
        // When the last entry is popped, which is the home entry pushed above, the activity
        // finishes. For example, a second back press on home pops it, the count drops to 0, and
        // the activity closes.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    MainActivityVFD.this.finish();
                }
            }
        });

        // Bluetooth LE is needed for beacon detection; on devices without it only a long toast is
        // shown and the app continues.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            CheckAndPromtForBtColored.requestEnableBt(this);
        } else {
            final String text = getResources().getString(R.string.bluetooth_le_not_available);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        gotoTerraces = getIntent().getBooleanExtra(ARG_GOTO_TERRACES, false);
        if (gotoTerraces) {
            // The 200 ms delay lets the transactions committed above run before the menu switch.
            // The menu switch pops back to HOME_TAG and replaces the content.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    OnLeftMenuItemSelected(LeftDrawerMenuItems.SUBSECTION_LOCATION_TERRAZZA);
                }
            }, 200);

        }
        // Uses the same 200 ms delay as the terrace case. The store detail is added as a modal on
        // top of the home fragment that was just committed.
        final String ristoroId = getIntent().getStringExtra(ARG_GOTO_RISTORO);
        if (ristoroId != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    showStoreDetail(ristoroId, true);
                }
            }, 200);

        }
    }

    /**
     * Only the closed event does work: each time the drawer closes, the right panel goes back to
     * the compact button fragment, undoing an earlier expand. The two looked-up views and the
     * slide direction field are not read by the listener.
     */
    private void configLeftDrawer(DrawerLayout drawerLayout, View viewToMove, @IdRes final int leftPanel, @IdRes final int rightPanl) {
        final View leftView = findViewById(leftPanel);
        final View rightView = findViewById(rightPanl);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            int directionMultipler = 1;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                collapse(RIGHT_PANEL_CONTAINER, getSupportFragmentManager());
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    /**
     * The three capture callbacks open separate activities; the result of those activities is not
     * handled here.
     */
    @Override
    public void onFotoSelect() {
        Intent i = new Intent(this, CameraActivity.class);
        startActivity(i);
    }

    @Override
    public void onVideoSelect() {
        Intent i = new Intent(this, VideoActivity5.class);
        startActivity(i);
    }

    @Override
    public void onAudioSelect() {
        Intent i = new Intent(this, AudioRecordTest.class);
        startActivity(i);
    }

    /**
     * Swaps the right panel to the open gallery fragment; the drawer then collapses it again when
     * it closes.
     */
    @Override
    public void onGallerySelect() {
        expand(RIGHT_PANEL_CONTAINER, getSupportFragmentManager());
    }

    /**
     * Builds a new TravelNoteBtnFrag each time, so no state carries over between collapse and
     * expand.
     */
    private void collapse(@IdRes int rightDrawerPlaceholder, FragmentManager fm) {
        Fragment frag = new TravelNoteBtnFrag();
        fm.beginTransaction().replace(rightDrawerPlaceholder, frag).commit();
    }

    private void expand(@IdRes int rightDrawerPlaceholder, FragmentManager fm) {
        Fragment frag = new TravelNoteGalleryOpenFragment();
        fm.beginTransaction().replace(rightDrawerPlaceholder, frag).commit();
        // The layout is requested again because the replaced fragment can change the drawer
        // content's size.
        drawer.requestLayout();
    }

    /**
     * Subsection 0 is the default.
     */
    @Override
    public void OnLeftMenuItemSelected(int menuitem) {
        OnLeftMenuItemSelected(menuitem, 0);
    }
    @Override
    public void OnLeftMenuItemSelected(int menuitem, int subsection) {

        // The menu item and its subsection are remembered together, and a repeated tap with the
        // same pair only closes the pane.
        if (lastMenuItemSelected == menuitem && lastSubsectionSelected == subsection) {
            pagerEnabledSlidingPaneLayout.closePane();
        } else {
            lastMenuItemSelected = menuitem;
            lastSubsectionSelected = subsection;

            // This item opens an external purchase page instead of changing fragments, so the back
            // stack and central content stay unchanged.
            if (112 == menuitem) {
                pagerEnabledSlidingPaneLayout.closePane();
                Utils.openBuyLinkPage(this);
                GaSingleton.getInstance(MainActivityVFD.this).sendScreenView("Tickets");
            } else {
                HandyFragmentManager.TaggedFragment f = null;
                // location sections share the 0x20 high nibble
                if ((menuitem & 0xf0) == 32) {
                    try {
                        final int myFinalItem = menuitem;
                        // An existing location container is reused and told the new item and
                        // subsection instead of being rebuilt. It is still replaced back into the
                        // frame after popping to home, so it ends up directly above the home
                        // entry.
                        LocationContainerMainFragment locationFrag = (LocationContainerMainFragment) fm.findFragmentByTag("locationFrag");
                        toolbar.setTitle(LeftDrawerMenuItems.getTitleForSection(menuitem));
                        if (locationFrag != null) {
                            locationFrag.update(menuitem, subsection);
                            pagerEnabledSlidingPaneLayout.closePane();
                        } else {
                            locationFrag = LocationContainerMainFragment.newInstance(myFinalItem, subsection);
                        }
                        if (locationFrag != null) {
                            fm.popBackStack(HOME_TAG, 0);
                            fm.beginTransaction().replace(CENTRAL_CONTENT_FRAME, locationFrag, "locationFrag").addToBackStack("locationFrag").commit();
                            pagerEnabledSlidingPaneLayout.closePane();
                        }
                        lastLocationTag = "locationFrag";
                        // Returning here skips the generic section handling below. If an exception
                        // is thrown, control falls through to it instead. No value from 32 to 47
                        // matches a check there, so f stays null and only the title and the pop to
                        // home take effect.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each branch below finds its fragment by tag or creates it. Only some items also
                // close the pane or send a screen view here. For the rest, the pane is closed once
                // the replace is committed.
                if (176 == menuitem) {
                    f = HandyFragmentManager.getFrag(fm, "credits", new HandyFragmentManager.CreateFragIfNotExist() {
                        @Override
                        public Fragment getFragment(String tag) {
                            return new CreditDialogue();
                        }
                    });
                    GaSingleton.getInstance(MainActivityVFD.this).sendScreenView("Credits");
                }
                if (16 == menuitem) {
                    f = HandyFragmentManager.getFrag(fm, "home", new HandyFragmentManager.CreateFragIfNotExist() {
                        @Override
                        public Fragment getFragment(String tag) {
                            return new HomeFragment();
                        }
                    });
                    GaSingleton.getInstance(MainActivityVFD.this).sendScreenView("Home");
                }
                if (96 == menuitem) {
                    f = HandyFragmentManager.getFrag(fm, "mapList", new HandyFragmentManager.CreateFragIfNotExist() {
                        @Override
                        public Fragment getFragment(String tag) {
                            return new MapList();
                        }
                    });
                    GaSingleton.getInstance(MainActivityVFD.this).sendScreenView("Map List");
                }
                if (48 == menuitem) {
                    f = HandyFragmentManager.getFrag(fm, "agenda", new HandyFragmentManager.CreateFragIfNotExist() {
                        @Override
                        public Fragment getFragment(String tag) {
                            return new AgendaFragment();
                        }
                    });
                    GaSingleton.getInstance(MainActivityVFD.this).sendScreenView("Agenda");
                }
                if (64 == menuitem) {
                    f = HandyFragmentManager.getFrag(fm, "settings", new HandyFragmentManager.CreateFragIfNotExist() {
                        @Override
                        public Fragment getFragment(String tag) {
                            return new SettingsMainFragment();
                        }
                    });
                }
                if (80 == menuitem) {
                    f = HandyFragmentManager.getFrag(fm, "about", new HandyFragmentManager.CreateFragIfNotExist() {
                        @Override
                        public Fragment getFragment(String tag) {
                            return new AboutMainFragment();
                        }
                    });
                }
                if (128 == menuitem) {
                    f = HandyFragmentManager.getFrag(fm, "adotta una buglia", new HandyFragmentManager.CreateFragIfNotExist() {
                        @Override
                        public Fragment getFragment(String tag) {
                            return AboutInnerGetYourSpire2.newInstance(true);
                        }
                    });
                    pagerEnabledSlidingPaneLayout.closePane();
                    GaSingleton.getInstance(MainActivityVFD.this).sendScreenView("Adotta");
                }
                if (144 == menuitem) {
                    f = HandyFragmentManager.getFrag(fm, "store", new HandyFragmentManager.CreateFragIfNotExist() {
                        @Override
                        public Fragment getFragment(String tag) {
                            // The store fragment is created with the same value as the menu item
                            // that selects it.
                            return DuomoStoreFragment.newInstance(144);
                        }
                    });
                }
                if (224 == menuitem) {
                    f = HandyFragmentManager.getFrag(fm, "editProfile", new HandyFragmentManager.CreateFragIfNotExist() {
                        @Override
                        public Fragment getFragment(String tag) {
                            return SettingEditAccountFragment.newInstance(true);
                        }
                    });
                }
                // This runs even when no branch matched. In that case the stack is still popped to
                // home and the title set, but no fragment replaces the content.
                toolbar.setTitle(LeftDrawerMenuItems.getTitleForSection(menuitem));
                fm.popBackStack(HOME_TAG, 0);
                if (f != null) {
                    // The fragment's tag is also used as the back stack entry name, so a later
                    // popBackStack(HOME_TAG, 0) removes it together with everything above home.
                    fm.beginTransaction().replace(CENTRAL_CONTENT_FRAME, f.frag, f.tag).addToBackStack(f.tag).commit();
                    pagerEnabledSlidingPaneLayout.closePane();
                }
            }
        }
    }


    /**
     * Opens either the overall map (what is 192) or a location container at subsection 5 for the
     * given location id. Afterwards the remembered selection matches this pair, so a menu tap with
     * the same pair only closes the pane.
     */
    public void onMapItemSelected(int what,int locationId) {
        lastMenuItemSelected = locationId;
        lastSubsectionSelected = what;
        // The remembered selection is the pair locationId and what, in the same form used by the menu.
        // A value of what other than 192 or 5 changes nothing else.
        if (what == 192) {
            HandyFragmentManager.TaggedFragment tf = HandyFragmentManager.getFrag(fm, "overallMap", new HandyFragmentManager.CreateFragIfNotExist() {
                @Override
                public Fragment getFragment(String tag) {
                    return new OverallMap();
                }
            });
            GaSingleton.getInstance(MainActivityVFD.this).sendScreenView("General Map");
            // Pops to home first so that the map sits directly above the home entry; the pane is
            // not closed on this path.
            fm.popBackStack(HOME_TAG, 0);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(CENTRAL_CONTENT_FRAME, tf.frag, tf.tag).addToBackStack(tf.tag).commit();

        } else if (what == 5) {
            try {
                final int myFinalItem = locationId;
                LocationContainerMainFragment locationFrag = (LocationContainerMainFragment) fm.findFragmentByTag("locationFrag");
                toolbar.setTitle(LeftDrawerMenuItems.getTitleForSection(locationId));
                if (locationFrag != null) {
                    // Subsection 5 is fixed for map taps; the location id selects the section and
                    // the toolbar title.
                    locationFrag.update(locationId, 5);
                    pagerEnabledSlidingPaneLayout.closePane();
                } else {
                    locationFrag = LocationContainerMainFragment.newInstance(myFinalItem, 5);
                }
                if (locationFrag != null) {
                    fm.popBackStack(HOME_TAG, 0);
                    fm.beginTransaction().replace(CENTRAL_CONTENT_FRAME, locationFrag, "locationFrag").addToBackStack("locationFrag").commit();
                    pagerEnabledSlidingPaneLayout.closePane();
                }
                lastLocationTag = "locationFrag";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pane sliding locks the right drawer closed so that both cannot be dragged at once. Only a
     * fully closed pane unlocks it. An open pane keeps the lock, and it also reports a "Menu"
     * screen view.
     */
    void hackPaneLayoutAndDrawer(SlidingPaneLayout spl, final DrawerLayout drawer) {
        // lock the drawer while the sliding pane moves, unlock it once the pane is closed
        spl.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onPanelOpened(View panel) {
                GaSingleton.getInstance(MainActivityVFD.this).sendScreenView("Menu");
            }

            @Override
            public void onPanelClosed(View panel) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });
    }

    @Override
    public void showEvent(String msg_id) {
        // Modal tags include the message id, for example "event42" for id 42, so different details
        // get distinct tags and back stack names.
        showModalFragment(AgendaEventDetailFragment.newInstance(msg_id), "event" + msg_id);
    }

    @Override
    public void showPOIDetail(String msg_id) {
        showModalFragment(LocationPoiDetailFragment.newInstance(msg_id), "Poi" + msg_id);
    }

    /**
     * Both multi-beacon variants share the fixed tag "multibeacon"; the indexed one also passes
     * the position to start from.
     */
    @Override
    public void showPOIDetail(List<String> stringArrayList) {
        showModalFragment(MultibeaconPoiDetailFragment.newInstance(stringArrayList), "multibeacon");
    }

    @Override
    public void showPOIDetail(List<String> stringArrayList, int index) {
        showModalFragment(MultibeaconPoiDetailFragment.newInstance(stringArrayList, index), "multibeacon");
    }

    @Override
    public void showStoreDetail(String msg_id, boolean isRistoro) {
        // Store details reuse the "Poi" prefix, so a store and a POI with the same id would get
        // the same tag.
        showModalFragment(StoreDetailFragment.newInstance(msg_id, isRistoro), "Poi" + msg_id);
    }


    /**
     * Only one modal is tracked. The previous one is removed in its own transaction before the new
     * one is added, but the back stack entry that added it is not popped here.
     */
    public void showModalFragment(FragmentWithTitleAndBackArrow f, String tag) {

        if (lastModalFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(lastModalFragment).commit();
            lastModalFragment = null;
        }

        // The fragment's back arrow pops synchronously so that lastModalFragment can be cleared
        // right after the pop has taken effect.
        f.setCallback(new FragmentWithTitleAndBackArrow.OnRequestGoParent() {
            @Override
            public void onParentViewRequest() {
                getSupportFragmentManager().popBackStackImmediate();
                lastModalFragment = null;
            }
        });

        // The new fragment is added rather than replaced, so the section underneath stays in the
        // frame, and it gets its own back stack entry named by its tag.
        getSupportFragmentManager().beginTransaction().add(CENTRAL_CONTENT_FRAME, f, tag).addToBackStack(tag).commit();

        lastModalFragment = f;
    }

    /**
     * Relaunches this activity with the message id as an extra; when the intent arrives through
     * onNewIntent, that id opens the POI detail. A null msgId throws a NullPointerException at the
     * toString call.
     */
    public static void showPoiDetailFragment(Context cntx, String msgId) {
        //we want to switch back to this activity
        Intent i = new Intent(cntx, MainActivityVFD.class);
        i.putExtra(MainActivityVFD.ARG_MSG_ID, msgId.toString());
        cntx.startActivity(i);

    }

    /**
     * Created on the first valid beacon event and then reused, so later sightings update the same
     * dialog.
     */
    BeaconDialogueHolder alertHolder;

    /**
     * Named for EventBus's main-thread delivery, so the dialog and pane can be touched directly.
     * Events are skipped while notifications are disabled, and so are events with a null or empty
     * code.
     */
    public void onEventMainThread(EventCodeSeen beaconSeen) {
        if (!notificationDisabled) {

            Log.d(TAG, "onEventMainThread EventCodeSeen");
            if (beaconSeen != null && !TextUtils.isEmpty(beaconSeen.code))
                try {

                    if (alertHolder == null) {
                        alertHolder = new BeaconDialogueHolder(this);
                        alertHolder.alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                            }
                        });
                    }
                    // update reports whether a popup is now showing; if so, an open menu pane is
                    // closed so that it does not cover the popup.
                    boolean isPopupShown = alertHolder.update(beaconSeen.code);
                    if (isPopupShown) {
                        if (pagerEnabledSlidingPaneLayout != null && pagerEnabledSlidingPaneLayout.isOpen()) {
                            pagerEnabledSlidingPaneLayout.closePane();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
    private static final String ARG_NOTIDICATION_ON = "eu.jalvirix.hiengage.vfd.fragment.settings.notification.on";

    /**
     * Reacts only when the changed settings include the notification key. It re-reads the stored
     * value, and any non-null value, whatever its content, disables popups.
     */
    public void onEvent(EventSettingsChanged event) {
        String key = ARG_NOTIDICATION_ON;
        if (event.setting.containsKey(key)) {
            String res = DbMesgHandler.getInstance(getApplication()).getSettings(key);
            notificationDisabled = (res != null);
        }

    }

    @Override
    protected void onPause() {
        // Unregistering on pause means beacon and settings events are not received while the
        // activity is in the background.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration comes after super.onResume, and the setting is re-read because changes made
        // while paused were not delivered.
        EventBus.getDefault().register(this);
        try {
            String res = DbMesgHandler.getInstance(getApplication()).getSettings(ARG_NOTIDICATION_ON);
            notificationDisabled = (res != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Armed by the first back press on the last screen and cleared by myLitleRunnable 2000 ms
     * later; a second press inside that window exits.
     */
    private boolean imgoingtoexitonnextbackpress = false;
    Runnable myLitleRunnable = new Runnable() {
        @Override
        public void run() {
            imgoingtoexitonnextbackpress = false;
        }
    };

    /**
     * The checks run in priority order: right drawer, left pane, modal fragment, then back stack
     * navigation.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawers();
        } else if (pagerEnabledSlidingPaneLayout.isOpen()) {
            pagerEnabledSlidingPaneLayout.closePane();
        } else if (lastModalFragment != null) {
            getSupportFragmentManager().popBackStackImmediate();
            lastModalFragment = null;
        } else {
            lastMenuItemSelected = -1;
            // With more than one entry, back pops normally. With only the home entry left, the
            // first press shows a toast and arms the flag, and a second press within 2 seconds
            // pops home, which lets the back stack listener finish the activity.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if ((count > 1) || imgoingtoexitonnextbackpress) {
                try {
                    // Exceptions from the default back handling are caught and logged, so a failed
                    // pop does not crash the activity.
                    super.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (toast == null)
                    toast = Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_LONG);
                toast.show();
                if (hand == null)
                    hand = new Handler();
                imgoingtoexitonnextbackpress = true;
                hand.removeCallbacksAndMessages(myLitleRunnable);
                hand.postDelayed(myLitleRunnable, 2000);
            }
        }
    }

    /**
     * Fragment helpers. The stored manager and frame id are set by the constructor, but the static
     * getFrag helper uses neither.
     */
    public static class HandyFragmentManager {
        @IdRes
        int CENTRAL_CONTENT_FRAME;
        FragmentManager fm;

        public HandyFragmentManager(@NonNull FragmentManager fm, @IdRes int CNTR_CONT) {
            CENTRAL_CONTENT_FRAME = CNTR_CONT;
            this.fm = fm;
        }

        /**
         * Pairs a fragment with the tag it was found or created under, so callers can pass both to
         * replace and addToBackStack.
         */
        public static class TaggedFragment {
            public Fragment frag;
            public String tag;

            public TaggedFragment(Fragment frag, String tag) {
                this.frag = frag;
                this.tag = tag;
            }
        }

        /**
         * Called only when no fragment with the tag is present in the manager, so a new instance
         * is built on demand.
         */
        public interface CreateFragIfNotExist {
            Fragment getFragment(String tag);
        }

        /**
         * Finds the fragment by tag, creating it when missing, and returns it with its tag.
         */
        public static TaggedFragment getFrag(FragmentManager fm, String tag, CreateFragIfNotExist fgetter) {
            Fragment f = fm.findFragmentByTag(tag);
            if (f == null) {
                f = fgetter.getFragment(tag);
            }

            // The returned fragment is not added to any container here; the caller commits it
            // under the same tag.
            return new TaggedFragment(f, tag);
        }
    }

    /**
     * Results are forwarded to the account-editing fragment registered through
     * setOonActivityResultProxy, if one has been set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (settingEditAccountFragment != null)
            settingEditAccountFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the fragment that receives forwarded results; it stays set until replaced by another
     * call.
     */
    public void setOonActivityResultProxy(SettingEditAccountFragment o) {
        settingEditAccountFragment = o;
    }

}
