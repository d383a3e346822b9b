/*
 * Defines the drawer's integer menu IDs, where the high nibble names a section and the low nibble
 * a subsection inside it. It converts between these IDs, location info-field strings, POI category
 * strings and string resources. belongsTo tests membership by masking off the low nibble.
 * getLocationFromInfofield and getMsgInfoFieldNameFromLocation are inverses of each other for the
 * museum, terraces, cathedral and square locations.
 */
package eu.jalvirix.hiengage.vfd.fragment.menu;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;

import eu.jalvirix.hiengage.vfd.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LeftDrawerMenuItems {

	// menu information

	public final static int INVALID = 0x00;

	public final static int SECTION_HOME        = 0x10;
	public final static int SECTION_LOCATION    = 0x20;
	public final static int SECTION_AGENDA      = 0x30;
	public final static int SECTION_SETTINGS    = 0x40;
	public final static int SECTION_ABOUT       = 0x50;
	public final static int SECTION_MAPS        = 0x60;
	public final static int SECTION_TICKETS     = 0x70;
	public final static int SECTION_STORE       = 0x90;
	public final static int SECTION_CREDITS     = 0xB0;
	public final static int SECTION_ADOTTA      = 0x80;
	public final static int SECTION_GENERAL_MAP = 0xC0;
	public final static int SECTION_AR_DEBUG    = 0xE0;

	// Value protect from manipulation of submenu id. Only the section part must be valid
	public final static int SECTION_MASK = 0xF0;
	/**
	 * Equal in value to SECTION_MASK, 0xF0.
	 */
	public final static int SECTION_DEBUG = 0xF0;
	/**
	 * Equal in value to SECTION_AR_DEBUG, 0xE0, so switches and belongsTo treat the two alike.
	 */
	public final static int SECTION_EDIT_USER_PROFILE = 0xE0;

	/**
	 * Subsection IDs keep their section in the high nibble, so 0x21 to 0x25 all mask to
	 * SECTION_LOCATION, 0x20.
	 */
	public static final int SUBSECTION_LOCATION_MUSEUM = 0x21;
	public static final int SUBSECTION_LOCATION_TERRAZZA= 0x22;
	public static final int SUBSECTION_LOCATION_CATHEDRAL = 0x23;
	public static final int SUBSECTION_LOCATION_SQUARE = 0x24;
	public static final int SUBSECTION_LOCATION_XTRA = 0x25;

	/**
	 * Both of these mask to SECTION_ABOUT, 0x50.
	 */
	public static final int SUBSECTION_ABOUT_CREDITS = 0x51;
	public static final int SUBSECTION_ABOUT_ADOTTA = 0x52;


	/**
	 * getLocationFromInfofield returns this for any string it does not recognise; note that -1
	 * masks to 0xF0 under belongsTo.
	 */
	public static final int LOCATION_UNKNOWN = -1;

	/**
	 * Matching is exact and case-sensitive, and a null infofield makes the string switch throw
	 * NullPointerException.
	 */
	public static int getLocationFromInfofield(String infofield) {
		int result = LOCATION_UNKNOWN;
		switch (infofield) {
			case "museum":
				result = SUBSECTION_LOCATION_MUSEUM;
				break;
			case "terraces":
				result = SUBSECTION_LOCATION_TERRAZZA;
				break;
			case "cathedral":
				result = SUBSECTION_LOCATION_CATHEDRAL;
				break;
			case "square":
				result = SUBSECTION_LOCATION_SQUARE;
				break;
		}
		return result;
	}

	/**
	 * Returns the localized name for a POI category. The result is null for other, for any
	 * unlisted category, or when the resource lookup throws, because rid stays -1 or the catch
	 * leaves result null.
	 */
	public static String getLocalizedLocationNameFromCathegory(Context cntx, String category) {
		String result = null;
		@StringRes
		int rid = -1;
		switch (category) {
			case "museumPOI":
				rid = R.string.vfd_menu_subsection_location_museum;
				break;
			case "cathedralPOI":
				rid = R.string.vfd_menu_subsection_location_cathedral;
				break;
			case "squarePOI":
				rid = R.string.vfd_menu_subsection_location_square;
				break;
			case "terracesPOI":
				rid = R.string.vfd_menu_subsection_location_terrazza;
				break;
			case "expoPOI":
				rid = R.string.vfd_menu_subsection_location_expo;
				break;
			case "other":
			default:
		}
		if (rid >= 0) {
			try {
				result = cntx.getResources().getString(rid);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * the menu ID associated to the location
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({SUBSECTION_LOCATION_CATHEDRAL, SUBSECTION_LOCATION_MUSEUM, SUBSECTION_LOCATION_SQUARE, SUBSECTION_LOCATION_TERRAZZA, SUBSECTION_LOCATION_XTRA})
	public @interface Location {
	}

	/**
	 * Besides the four locations, this also maps SECTION_MAPS and SECTION_STORE.
	 * SUBSECTION_LOCATION_XTRA and every other value give the string WRONG.
	 */
	public static String getMsgInfoFieldNameFromLocation(@Location int location) {
		String result = "WRONG";
		switch (location) {
			case SUBSECTION_LOCATION_MUSEUM:
				result = "museum";
				break;
			case SUBSECTION_LOCATION_TERRAZZA:
				result = "terraces";
				break;
			case SUBSECTION_LOCATION_CATHEDRAL:
				result = "cathedral";
				break;
			case SUBSECTION_LOCATION_SQUARE:
				result = "square";
				break;
			case SECTION_MAPS:
				result = "overallmap";
				break;
			case SECTION_STORE:
				result = "duomoStore";
				break;
		}
		return result;
	}

	/**
	 * The menu section
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({SECTION_HOME, SECTION_ADOTTA, SECTION_LOCATION, SECTION_CREDITS, SECTION_ABOUT, SECTION_MAPS, SECTION_AGENDA, SECTION_SETTINGS, SECTION_TICKETS, SECTION_STORE})
	public @interface Section {
	}

	/**
	 * Clears the subsection nibble and compares what is left. For example, 0x23 & 0xF0 = 0x20, so
	 * the cathedral subsection belongs to SECTION_LOCATION; a section ID also belongs to itself.
	 */
	public static final boolean belongsTo(int menuID, @Section int sectionId) {
		boolean result = (menuID & SECTION_MASK) == sectionId;
		return result;
	}

	/**
	 * The listed sections and the four location subsections have their own titles. Any other ID,
	 * including SUBSECTION_LOCATION_XTRA and the two about subsections, falls back to the home
	 * title.
	 */
	@StringRes
	public static int getTitleForSection(int menu_id) {
		int title;
		switch (menu_id) {
			case SECTION_HOME:
				title = R.string.vfd_menu_section_home;
				break;
			case SECTION_ADOTTA:
				title = R.string.vfd_menu_section_adotta;
				break;
			case SECTION_CREDITS:
				title = R.string.vfd_menu_section_credits;
				break;
			case SECTION_LOCATION:
				title = R.string.vfd_menu_section_location;
				break;
			case SECTION_ABOUT:
				title = R.string.vfd_menu_section_about;
				break;
			case SECTION_AGENDA:
				title = R.string.vfd_menu_section_agenda;
				break;
			case SECTION_MAPS:
				title = R.string.vfd_menu_section_maps;
				break;
			case SECTION_SETTINGS:
				title = R.string.vfd_menu_section_settings;
				break;
			case SUBSECTION_LOCATION_MUSEUM:
				title = R.string.vfd_menu_subsection_location_museum;
				break;
			case SUBSECTION_LOCATION_TERRAZZA:
				title = R.string.vfd_menu_subsection_location_terrazza;
				break;
			case SUBSECTION_LOCATION_CATHEDRAL:
				title = R.string.vfd_menu_subsection_location_cathedral;
				break;
			case SUBSECTION_LOCATION_SQUARE:
				title = R.string.vfd_menu_subsection_location_square;
				break;
			case SECTION_TICKETS:
				title = R.string.vfd_menu_section_tickets;
				break;
			case SECTION_STORE:
				title = R.string.vfd_menu_section_store;
				break;
			default:
				title = R.string.vfd_menu_section_home;
		}
		return title;
	}

}
