/*
 * Resolves named theme resources (bitmaps, drawables, strings, integers, colours and drawable ids)
 * by looking each name up first in an installed theme package and then, if that fails, in this
 * app's own resources under the same name. The static ThemePackage field is the state every method
 * shares: ApplyTheme sets it, and each lookup checks it through hasAPKTheme before opening a
 * package context for it with CONTEXT_IGNORE_SECURITY. Resources are addressed by string name
 * through getIdentifier, not by compiled ids, so a theme package only has to reuse the names.
 * ApplyTheme either copies a theme package's colours into preferences or hands a built-in theme id
 * to ThemeManager.loadTheme.
 */
package com.mb.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.mb.utils.Utils;

public class ThemeResources {

    /**
     * The value of each of these fields equals its own name, because callers pass it to
     * getIdentifier as a resource name. The fields are not final, so any assignment elsewhere
     * changes which resource every later lookup finds.
     */
    public static String ic_ab_favourites_holo_dark = "ic_ab_favourites_holo_dark";
    public static String ic_ab_dialer_holo_dark = "ic_ab_dialer_holo_dark";
    public static String ic_contacts_holo_dark = "ic_contacts_holo_dark";
    public static String ic_contact_picture_holo_light = "ic_contact_picture_holo_light";
    public static String ic_contact_picture_holo_dark = "ic_contact_picture_holo_dark";
    public static String ic_ab_history_holo_dark = "ic_ab_history_holo_dark";
    public static String ic_add_contact_holo_dark = "ic_add_contact_holo_dark";
    public static String groups = "groups";
    public static String ic_ab_search_holo_dark = "ic_ab_search_holo_dark";
    public static String contacts_footer_background = "contacts_footer_background";
    public static String search_box = "search_box";
    public static String ic_trash_holo_dark = "ic_trash_holo_dark";
    public static String ic_divider_dashed_large_holo_dark = "ic_divider_dashed_large_holo_dark";
    public static String layout_dialpad_row1 = "layout_dialpad_row1";
    public static String layout_dialpad_row2 = "layout_dialpad_row2";
    public static String layout_dialpad_row3 = "layout_dialpad_row3";
    public static String layout_dialpad_row4 = "layout_dialpad_row4";
    public static String layout_dialpad_menu_row = "layout_dialpad_menu_row";
    public static String btn_default_holo_dark = "btn_default_holo_dark";
    public static String dial_pad_background_1 = "dial_pad_background_1";
    public static String dial_pad_background_2 = "dial_pad_background_2";
    public static String dial_pad_background_3 = "dial_pad_background_3";
    public static String dial_pad_background_4 = "dial_pad_background_4";
    public static String dial_pad_background_5 = "dial_pad_background_5";
    public static String dial_pad_background_6 = "dial_pad_background_6";
    public static String dial_pad_background_7 = "dial_pad_background_7";
    public static String dial_pad_background_8 = "dial_pad_background_8";
    public static String dial_pad_background_9 = "dial_pad_background_9";
    public static String dial_pad_background_0 = "dial_pad_background_0";
    public static String dial_pad_background_star = "dial_pad_background_star";
    public static String dial_pad_background_hash = "dial_pad_background_hash";
    public static String dial_pad_background_menu = "dial_pad_background_menu";
    public static String dial_pad_background_call = "dial_pad_background_call";
    public static String dial_pad_background_del = "dial_pad_background_del";
    public static String dialpad_font = "dialpad_font";
    public static String dialpad_t9_font = "dialpad_t9_font";
    public static String dialpad_font_size = "dialpad_font_size";
    public static String dialpad_t9_font_size = "dialpad_t9_font_size";
    public static String navigation_collapse = "navigation_collapse";
    public static String ic_menu_overflow_solid = "ic_menu_overflow_solid";
    public static String ic_dial_action_call = "ic_dial_action_call";
    public static String ic_dial_action_call_solid = "ic_dial_action_call_solid";
    public static String ic_dial_action_delete = "ic_dial_action_delete";
    public static String statusbarColour = "statusbarColour";
    public static String setNavigationBarColor = "setNavigationBarColor";

    // Color names - should be strings so we can load with them with getIdentifier
    public static String perf_dialer_color_picker2 = "perf_dialer_color_picker2";
    /**
     * ApplyTheme uses each pref_ field as a preference key and the identical literal as the colour
     * resource name, so the key and the theme's colour name must stay the same.
     */
    public static String pref_dialer_menu_color = "pref_dialer_menu_color";
    public static String pref_dialer_dial_text_color = "pref_dialer_dial_text_color";
    public static String pref_header_icon_color = "pref_header_icon_color";
    public static String pref_header_color = "pref_header_color";
    public static String pref_divider_color = "pref_divider_color";
    public static String pref_contact_text_color = "pref_contact_text_color";
    public static String pref_recent_text_color = "pref_recent_text_color";
    public static String pref_recent_text_highlight_color = "pref_recent_text_highlight_color";
    public static String pref_recent_divider_color = "pref_recent_divider_color";
    public static String pref_favorite_text_color = "pref_favorite_text_color";
    public static String pref_favorite_text_highlight_color = "pref_favorite_text_highlight_color";
    public static String pref_phone_and_t9_text_color = "pref_phone_and_t9_text_color";

    public static String background = "background";
    public static String theme_screenshot = "theme_screenshot";
    public static String menu_badge_action_call = "menu_badge_action_call";
    public static String menu_badge_action_sms = "menu_badge_action_sms";
    public static String menu_badge_action_groups = "menu_badge_action_groups";
    public static String menu_badge_edit_contact = "menu_badge_edit_contact";
    public static String menu_badge_share_contact = "menu_badge_share_contact";
    public static String menu_badge_remove_fav = "menu_badge_remove_fav";
    public static String menu_badge_add_fav = "menu_badge_add_fav";
    public static String menu_badge_web = "menu_badge_web";
    public static String menu_badge_call_stats = "menu_badge_call_stats";
    public static String menu_badge_clear_call = "menu_badge_clear_call";
    public static String menu_badge_ic_clear_all_calls = "menu_badge_ic_clear_all_calls";
    public static String menu_badge_delete_contact = "menu_badge_delete_contact";
    public static String ic_minus_holo_dark = "ic_minus_holo_dark";
    public static String share = "share";
    public static String content_unread = "content_unread";
    public static String map = "map";

    // Theme APK name
    public static String ThemePackage = "";

    // Theme package should start with
    public static String processName = "com.mb.swipedialer.theme.";

    /**
     * This returns false while ThemePackage is still its initial empty string, so every lookup
     * then goes straight to the app's own resources. It tests the same literal that processName
     * holds, with contains rather than startsWith, so the two must be changed together.
     */
    public static boolean hasAPKTheme() {
        return (ThemePackage.contains("com.mb.swipedialer.theme."));
    }

    /**
     * Only NameNotFoundException is caught here, so any other exception from the theme package
     * reaches the caller. When the theme lacks the name, getIdentifier returns 0 and
     * decodeResource yields no bitmap, which leaves b1 null and triggers the fallback below.
     */
    public static Bitmap GetBitmapFromThemeApk(Context thisAppContact, String ResourceName) {
        Context otherAppContext = null;
        Bitmap b1 = null;
        if (hasAPKTheme()) {
            try {
                otherAppContext = thisAppContact.createPackageContext(
                        ThemePackage, Context.CONTEXT_IGNORE_SECURITY);
                int themeid = otherAppContext.getResources().getIdentifier(
                        ResourceName,
                        "drawable", ThemePackage);
                b1 = BitmapFactory.decodeResource(otherAppContext.getResources(), themeid);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The avatar swap applies only on this fallback path: a theme package that ships
        // ic_contact_picture_holo_dark has its image used as it is. With Utils.AvatarDark false, a
        // request for ic_contact_picture_holo_dark that the theme cannot satisfy decodes
        // ic_contact_picture_holo_light from the app instead.
        if (b1 == null) {
            // check avatar status
            if (!Utils.AvatarDark && ThemeResources.ic_contact_picture_holo_dark.equals(ResourceName)) {
                b1 = BitmapFactory.decodeResource(thisAppContact.getResources(),
                        thisAppContact.getResources().getIdentifier("ic_contact_picture_holo_light", "drawable", thisAppContact.getPackageName()));
            } else {
                b1 = BitmapFactory.decodeResource(thisAppContact.getResources(),
                        thisAppContact.getResources().getIdentifier(ResourceName, "drawable", thisAppContact.getPackageName()));
            }
        }

        return b1;
    }

    /**
     * Both lookups catch every Exception, so an unknown name, which becomes id 0 and makes
     * getDrawable throw, falls through to the app and finally yields null. Callers must handle a
     * null Drawable when neither package defines the name.
     */
    public static Drawable GetDrawable(Context thisAppContact, String ResourceName) {
        Context otherAppContext = null;
        Drawable themeid = null;
        if (hasAPKTheme()) {
            try {
                otherAppContext = thisAppContact.createPackageContext(
                        ThemePackage, Context.CONTEXT_IGNORE_SECURITY);
                themeid = otherAppContext.getResources().getDrawable(otherAppContext.getResources().getIdentifier(
                        ResourceName, "drawable", ThemePackage));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (themeid == null) {
            themeid = null;
            try {
                themeid = thisAppContact.getResources().getDrawable(
                        thisAppContact.getResources().getIdentifier(ResourceName, "drawable", thisAppContact.getPackageName()));
            } catch (Exception e) {
                themeid = null;
            }
        }

        return themeid;
    }

    /**
     * Same two-step lookup for a "string" resource: the theme's value wins, otherwise the app's,
     * and null when neither package defines the name.
     */
    public static String GetString(Context thisAppContact, String ResourceName) {
        Context otherAppContext = null;
        String themeid = null;
        if (hasAPKTheme()) {
            try {
                otherAppContext = thisAppContact.createPackageContext(
                        ThemePackage, Context.CONTEXT_IGNORE_SECURITY);
                themeid = otherAppContext.getResources().getString(otherAppContext.getResources().getIdentifier(
                        ResourceName, "string", ThemePackage));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (themeid == null) {
            themeid = null;
            try {
                themeid = thisAppContact.getResources().getString(
                        thisAppContact.getResources().getIdentifier(ResourceName, "string", thisAppContact.getPackageName()));
            } catch (Exception e) {
                themeid = null;
            }
        }
        return themeid;
    }

    /**
     * 0 doubles as the not-found marker, so a theme integer that really is 0 is treated as
     * missing. A theme dialpad_font_size of 0 with an app value of 24 returns 24, and 0 comes back
     * only when neither package has a usable value.
     */
    public static int GetInt(Context thisAppContact, String ResourceName) {
        Context otherAppContext = null;
        int themeid = 0;
        if (hasAPKTheme()) {
            try {
                otherAppContext = thisAppContact.createPackageContext(
                        ThemePackage, Context.CONTEXT_IGNORE_SECURITY);
                themeid = otherAppContext.getResources().getInteger(otherAppContext.getResources().getIdentifier(
                        ResourceName, "integer", ThemePackage));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (themeid == 0) {
            themeid = 0;
            try {
                themeid = thisAppContact.getResources().getInteger(
                        thisAppContact.getResources().getIdentifier(ResourceName, "integer", thisAppContact.getPackageName()));
            } catch (Exception e) {
                themeid = 0;
            }
        }

        return themeid;
    }

    /**
     * The result is a packed ARGB int, and 0 again means not found. Fully transparent black
     * (0x00000000) in a theme therefore counts as missing and is replaced by the app's colour of
     * the same name; when neither package has it, 0 is returned and ApplyTheme stores that 0.
     */
    public static int Getcolour(Context thisAppContact, String ResourceName) {
        Context otherAppContext = null;
        int themeid = 0;
        if (hasAPKTheme()) {
            try {
                otherAppContext = thisAppContact.createPackageContext(
                        ThemePackage, Context.CONTEXT_IGNORE_SECURITY);
                themeid = otherAppContext.getResources().getColor(otherAppContext.getResources().getIdentifier(
                        ResourceName, "color", ThemePackage));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (themeid == 0) {
            themeid = 0;
            try {
                themeid = thisAppContact.getResources().getColor(
                        thisAppContact.getResources().getIdentifier(ResourceName, "color", thisAppContact.getPackageName()));
            } catch (Exception e) {
                themeid = 0;
            }
        }


        return themeid;
    }

    /**
     * Unlike the other lookups this skips hasAPKTheme and tries whatever ThemePackage holds,
     * including a built-in theme id stored by ApplyTheme's else branch. It returns null when no
     * such package is installed, so callers must check for null.
     */
    public static Context getThemeContext(Context thisAppContext) {
        Context otherAppContext = null;
        try {
            otherAppContext = thisAppContext.createPackageContext(
                    ThemePackage, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return otherAppContext;
    }

    /**
     * The returned id belongs to whichever package supplied it. An id found in the theme package
     * is only meaningful to that package's Resources, such as those from getThemeContext, not to
     * this app's; 0 means neither package has the name.
     */
    public static int GetDrawableID(Context thisAppContact, String ResourceName) {
        Context otherAppContext = null;
        int themeid = 0;
        if (hasAPKTheme()) {
            try {
                otherAppContext = thisAppContact.createPackageContext(
                        ThemePackage, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A missing theme package leaves otherAppContext null, so this guard sends the lookup
            // on to the app's own resources instead of failing.
            if (otherAppContext != null) {
                themeid = otherAppContext.getResources().getIdentifier(ResourceName, "drawable", ThemePackage);
            }

        }
        if (themeid == 0) {
            themeid = thisAppContact.getResources().getIdentifier(ResourceName, "drawable", thisAppContact.getPackageName());
        }
        return themeid;
    }

    /**
     * Both branches set ThemePackage and persist theme_id under "pref_theme", so later lookups and
     * later launches see the same choice. Which branch runs depends on whether theme_id contains
     * processName.
     */
    public static void ApplyTheme(Context thisAppContact, String theme_id) {
        if (theme_id.contains(processName)) {
            // APK theme: copy its colours into the preferences
            ThemePackage = theme_id;
            // ThemePackage was assigned just above, and each Getcolour reads it through
            // hasAPKTheme, so these reads come from the new theme first. Moving the assignment
            // below them would copy colours from the previously active theme. Any colour that
            // neither package defines is stored as 0.
            Utils.prefputint(perf_dialer_color_picker2, Getcolour(thisAppContact, "perf_dialer_color_picker2"), thisAppContact);
            Utils.prefputint(pref_dialer_menu_color, Getcolour(thisAppContact, "pref_dialer_menu_color"), thisAppContact);
            Utils.prefputint(pref_dialer_dial_text_color, Getcolour(thisAppContact, "pref_dialer_dial_text_color"), thisAppContact);
            Utils.prefputint(pref_header_icon_color, Getcolour(thisAppContact, "pref_header_icon_color"), thisAppContact);
            Utils.prefputint(pref_header_color, Getcolour(thisAppContact, "pref_header_color"), thisAppContact);
            Utils.prefputint(pref_divider_color, Getcolour(thisAppContact, "pref_divider_color"), thisAppContact);
            Utils.prefputint(pref_contact_text_color, Getcolour(thisAppContact, "pref_contact_text_color"), thisAppContact);
            Utils.prefputint(pref_recent_text_color, Getcolour(thisAppContact, "pref_recent_text_color"), thisAppContact);
            Utils.prefputint(pref_recent_text_highlight_color, Getcolour(thisAppContact, "pref_recent_text_highlight_color"), thisAppContact);
            Utils.prefputint(pref_recent_divider_color, Getcolour(thisAppContact, "pref_recent_divider_color"), thisAppContact);
            Utils.prefputint(pref_favorite_text_color, Getcolour(thisAppContact, "pref_favorite_text_color"), thisAppContact);
            Utils.prefputint(pref_favorite_text_highlight_color, Getcolour(thisAppContact, "pref_favorite_text_highlight_color"), thisAppContact);
            Utils.prefputint(pref_phone_and_t9_text_color, Getcolour(thisAppContact, "pref_phone_and_t9_text_color"), thisAppContact);
            // The theme id is saved only after all thirteen colours are written.
            Utils.prefputstring("pref_theme", theme_id, thisAppContact);
        } else {
            // Here theme_id lacks the theme package prefix, so hasAPKTheme is false afterwards and
            // the resource lookups fall back to the app's own resources; applying the theme itself
            // is left to ThemeManager.loadTheme.
            ThemePackage = theme_id;
            Utils.prefputstring("pref_theme", theme_id, thisAppContact);
            ThemeManager.loadTheme(theme_id, thisAppContact);
        }
    }

    /**
     * True when theme_id contains the theme package prefix or "theme_default", or when the running
     * app's package name contains "donate". A theme id of "custom_blue" in an app whose package
     * name lacks "donate" returns false, while the same id in a package containing "donate"
     * returns true.
     */
    public static boolean canApply(Context iContext, String theme_id) {
        String packageName = iContext.getPackageName();
        return ((theme_id.contains(processName)) || (theme_id.contains("theme_default")) || (packageName.contains("donate")));
    }


}
