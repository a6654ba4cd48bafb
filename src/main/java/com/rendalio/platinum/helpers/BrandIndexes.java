/*
 * Maps integer brand indexes to a display name, two drawable resources and a shade type, and
 * builds the slider fragment for a room. Each lookup is a switch over the index constants, and an
 * unknown index falls to a default: the name "Default", resource 0 or shade type 0.
 * inflateSliderFragment reads the room's brand index, turns it into a shade type through
 * getShadeType, picks a slider fragment class by that type, places it in the given container
 * through the fragment manager and returns it. ORDER holds the display order; the index values
 * have gaps, so NUMBER_OF_BRANDS counts brands and does not bound the index values.
 */
package com.rendalio.platinum.helpers;

import android.support.v4.app.FragmentManager;

import com.rendalio.platinum.R;
import com.rendalio.platinum.fragments.BottomUpSliderfragment;
import com.rendalio.platinum.fragments.SlatSliderFragment;
import com.rendalio.platinum.fragments.SliderFragment;
import com.rendalio.platinum.fragments.TopDownSliderFragment;
import com.rendalio.platinum.fragments.VaneSliderFragment;
import com.rendalio.platinum.fragments.VerticalVaneSliderFragment;
import com.rendalio.platinum.library.Room;
import com.rendalio.platinum.library.SceneRoomPosition;
import com.rendalio.platinum.view.MiddleDownBottomUpSlider;

import timber.log.Timber;

/**
 * This helper class has static values for the index values of brands
 */
public class BrandIndexes {

    /**
     * Alustra Independent Operable Liner
     */
    public static final int ALUSTRA_INDEPENDENT = 30;

    /**
     * Alustra Flat
     */
    public static final int ALUSTRA = 0;


    /**
     * Alustra Roman
     */
    public static final int ALUSTRA_ROMAN = 16;

    /**
     * Design Studio Roman
     */
    public static final int DESIGN_STUDIO_ROMAN = 18;

    /**
     * Designer Screen
     */
    public static final int DESIGNER_SCREEN = 5;

    /**
     * Duette Standard
     */
    public static final int DUETTE_STANDARD = 1;

    /**
     * DuetteDuoLite
     */
    public static final int DUETTE_DUO_LITE = 2;
    /**
     * TopDown Duette
     */
    public static final int DUETTE_TOP_DOWN = 3;

    /**
     * Duette Skylift
     */
    public static final int DUETTE_SKYLIFT = 4;


    /**
     * Luminette Privacy
     */
    public static final int LUMINETTE_PRIVACY = 6;

    /**
     * Luminette Dual Panel
     */
    public static final int LUMINETTE_MODERN_DUAL = 8;

    /**
     * Luminette Modern Full
     */
    public static final int LUMINETTE_MODERN_FULL = 7;

    /**
     * Pirouette
     */
    public static final int PIROUETTE = 9;

    /**
     * Pleated Shades
     */
    public static final int PLEATED_SHADES = 15;

    /**
     * Provenance Standard
     */
    public static final int PROVENANCE_STANDARD = 22;

    /**
     * Provenance Independent
     */
    public static final int PROVENANCE_INDEPENDENT = 23;

    /**
     * Provenance Vertical
     */
    public static final int PROVENANCE_VERTICAL = 24;

    /**
     * Provenance Top Down Bottom Up
     */
    public static final int PROVENANCE_TOPDOWN_BOTTOMUP = 25;

    /**
     * Silhouette Window Shading
     */
    public static final int SILHOUETTE = 10;

    /**
     * Silhouette Nantucket Duo Shadings
     */
    public static final int SILHOUETTE_NANTUCKET_DUEX = 21;

    /**
     * Solera
     */
    public static final int SOLERA = 17;

    /**
     * Skyline
     */
    public static final int SKYLINE_GLIDING_WINDOW_PANELS = 14;

    /**
     * Vignette Traditional
     */
    public static final int VIGNETTE_TRADITIONAL = 11;

    /**
     * Vignette Tiered TopDown BottomUp
     */
    public static final int VIGNETTE_TIERED_TOPDOWN_BOTTOMUP = 13;

    /**
     * Vignette Tiered
     */
    public static final int VIGNETTE_TIERED = 12;


    /**
     * Order of brands displayed in the UI
     */
    public static final int[] ORDER = { ALUSTRA, ALUSTRA_ROMAN, ALUSTRA_INDEPENDENT, DESIGN_STUDIO_ROMAN, DESIGNER_SCREEN, DUETTE_STANDARD, DUETTE_DUO_LITE, DUETTE_TOP_DOWN, DUETTE_SKYLIFT, LUMINETTE_PRIVACY, LUMINETTE_MODERN_DUAL, LUMINETTE_MODERN_FULL, PIROUETTE, PLEATED_SHADES, PROVENANCE_STANDARD, PROVENANCE_INDEPENDENT, PROVENANCE_VERTICAL, PROVENANCE_TOPDOWN_BOTTOMUP, SILHOUETTE, SILHOUETTE_NANTUCKET_DUEX, SOLERA, SKYLINE_GLIDING_WINDOW_PANELS, VIGNETTE_TRADITIONAL, VIGNETTE_TIERED, VIGNETTE_TIERED_TOPDOWN_BOTTOMUP };

    /**
     * Get the number of brands
     */
    public static final int NUMBER_OF_BRANDS = BrandIndexes.ORDER.length;

    /**
     * Get actual name by its given brand index
     * @param index the passed in brandIndex to retrieve it's name
     * @return the name of the brand as a String
     */
    public static String getBrandName (int index) {

        // Each of the 25 constants listed in ORDER has its own case, so every brand shown in the
        // UI list gets a full product name; cases match exact values, so their order in the switch
        // does not matter.
        switch (index) {
            case DESIGNER_SCREEN:
                return "Designer Roller & Screen Shades";



            case LUMINETTE_PRIVACY:
                return "Luminette\u00ae Privacy Sheers";



            case PROVENANCE_STANDARD:
                return "Provenance\u00ae Woven Wood Shades";


            case PROVENANCE_INDEPENDENT:
                return "Provenance\u00ae Woven Wood Shades Independent Operable Liner";


            case PROVENANCE_VERTICAL:
                return "Provenance\u00ae Woven Wood Shades Vertical Drapery";


            case PROVENANCE_TOPDOWN_BOTTOMUP:
                return "Provenance\u00ae Woven Wood Shades Top-Down/Bottom-Up";


            case SILHOUETTE:
                return "Silhouette\u00ae & Nantucket\u2122 Window Shadings";


            case SOLERA:
                return "Solera\u00ae Soft Shades";



            case VIGNETTE_TRADITIONAL:
                return "Vignette\u00ae Modern Roman Shades Traditional";

            case PIROUETTE:
                return "Pirouette\u00ae Window Shadings";



            case SILHOUETTE_NANTUCKET_DUEX:
                return "Silhouette\u00ae & Nantucket\u2122 Window Shadings A Deux\u2122 Room Darkening Shade";



            case PLEATED_SHADES:
                return "Pleated Shades";



            case SKYLINE_GLIDING_WINDOW_PANELS:
                return "Skyline\u00ae Gliding Window Panels";




            case ALUSTRA:
                return "Alustra\u00ae Woven Textures\u00ae Roller";


            case ALUSTRA_INDEPENDENT:
                return "Alustra\u00ae Woven Textures\u00ae Independently Operated Liner";



            case ALUSTRA_ROMAN:
                return "Alustra\u00ae Woven Textures\u00ae Roman";




            case DUETTE_STANDARD:
                return "Duette\u00ae & Applause\u00ae Honeycomb Shades";


            case DUETTE_TOP_DOWN:
                return "Duette\u00ae & Applause\u00ae Honeycomb Shades Top-Down";


            case DUETTE_SKYLIFT:
                return "Duette\u00ae & Applause\u00ae Honeycomb Shades Skylift";


            case DUETTE_DUO_LITE:
                return "Duette\u00ae & Applause\u00ae Honeycomb Shades DuoLite\u2122 & Top-Down/Bottom-Up";


            case LUMINETTE_MODERN_DUAL:
                return "Luminette\u00ae Modern Draperies Dual Panel";



            case LUMINETTE_MODERN_FULL:
                return "Luminette\u00ae Modern Draperies Full Panel";



            case VIGNETTE_TIERED_TOPDOWN_BOTTOMUP:
                return "Vignette\u00ae Modern Roman Shades Tiered\u2122 Top-Down/Bottom-Up";



            case VIGNETTE_TIERED:
                return "Vignette\u00ae Modern Roman Shades Tiered\u2122";



            case DESIGN_STUDIO_ROMAN:
                return "Design Studio\u2122 Roman Shades";


            // Any value that is not one of the constants, such as 19, 20 or 26, lands here and
            // yields the literal "Default" rather than null, so callers can show the result
            // without a null check.
            default:
                return "Default";
        }


    }

    /**
     * Returns the drawable used as the brand's picture, chosen by the same index constants as
     * getBrandName; every brand in ORDER has a case and each maps to its own drawable.
     */
    public static int getImageResourceForBrandIndex (int index) {

        switch (index) {


            case DESIGNER_SCREEN:
                return R.drawable.designer_screen_and_rollershade;
            case LUMINETTE_PRIVACY:
                return R.drawable.luminette_sheer;
            case PROVENANCE_STANDARD:
                return R.drawable.provenance_standard;
            case PROVENANCE_INDEPENDENT:
                return R.drawable.provenance_independent;
            case PROVENANCE_VERTICAL:
                return R.drawable.provenance_vertical;
            case PROVENANCE_TOPDOWN_BOTTOMUP:
                return R.drawable.provenance_topdown_bottomup;
            case SILHOUETTE:
                return R.drawable.silhouette_l;
            case SOLERA:

                return R.drawable.solera;
            case VIGNETTE_TRADITIONAL:
                return R.drawable.vignette_traditional;
            case PIROUETTE:
                return R.drawable.piroutte;
            case SILHOUETTE_NANTUCKET_DUEX:
                return R.drawable.silhouette_nantucket_a_deux;
            case PLEATED_SHADES:
                return R.drawable.pleated;
            case SKYLINE_GLIDING_WINDOW_PANELS:
                return R.drawable.skyline;
            case ALUSTRA:
                return R.drawable.alustra_woven_textures;
            case ALUSTRA_INDEPENDENT:
                return R.drawable.alustra_independent;
            case ALUSTRA_ROMAN:
                return R.drawable.alustra_roman;
            case DUETTE_STANDARD:
                return R.drawable.duette_standard;
            case DUETTE_TOP_DOWN:
                return R.drawable.duette_top_down;
            case DUETTE_SKYLIFT:
                return R.drawable.duette_skylift;
            case DUETTE_DUO_LITE:
                return R.drawable.dutette_duo_lite;
            case LUMINETTE_MODERN_DUAL:
                return R.drawable.luminette_dual_panel;
            case LUMINETTE_MODERN_FULL:
                return R.drawable.luminette_drapery;
            case VIGNETTE_TIERED_TOPDOWN_BOTTOMUP:
                return R.drawable.vignette_tiered_td_bu;
            case VIGNETTE_TIERED:
                return R.drawable.vignette_tiered;
            case DESIGN_STUDIO_ROMAN:
                return R.drawable.design_studio_roman;


            // Unknown indexes return 0, which Android never assigns as a resource ID, so a caller
            // that may pass an unknown index has to test for 0 before handing the result to a view
            // or a resource lookup.
            default:
                return 0;

        }
    }

    /**
     * Returns a second drawable per brand by the same index switch as
     * getImageResourceForBrandIndex. Unlike that method, brands share drawables here: the four
     * Provenance indexes and SILHOUETTE_NANTUCKET_DUEX all return satellite_eye_l, and
     * LUMINETTE_PRIVACY, SKYLINE_GLIDING_WINDOW_PANELS and both Luminette Modern indexes return
     * satelliteeye.
     */
    public static int getSyncImageResourceForBrandIndex (int index) {

        switch (index) {


            case DESIGNER_SCREEN:
                return R.drawable.rollerbutton;
            case LUMINETTE_PRIVACY:
                return R.drawable.satelliteeye;
            case PROVENANCE_STANDARD:
                return R.drawable.satellite_eye_l;
            case PROVENANCE_INDEPENDENT:
                return R.drawable.satellite_eye_l;
            case PROVENANCE_VERTICAL:
                return R.drawable.satellite_eye_l;
            case PROVENANCE_TOPDOWN_BOTTOMUP:
                return R.drawable.satellite_eye_l;
            case SILHOUETTE:
                return R.drawable.silhouettebutton;
            case SOLERA:

                return R.drawable.solera_button;
            case VIGNETTE_TRADITIONAL:
                return R.drawable.vigtradbutton;
            case PIROUETTE:
                return R.drawable.pirouettebutton;
            case SILHOUETTE_NANTUCKET_DUEX:
                return R.drawable.satellite_eye_l;
            case PLEATED_SHADES:
                return R.drawable.pleated_button;
            case SKYLINE_GLIDING_WINDOW_PANELS:
                return R.drawable.satelliteeye;
            case ALUSTRA:
                return R.drawable.woventextures;
            case ALUSTRA_INDEPENDENT:
                return R.drawable.alustra_independent_button;
            case ALUSTRA_ROMAN:
                return R.drawable.alustra_roman_button;
            case DUETTE_STANDARD:
                return R.drawable.duettebutton;
            case DUETTE_TOP_DOWN:
                return R.drawable.top_down;
            case DUETTE_SKYLIFT:
                return R.drawable.skyliftbutton;
            case DUETTE_DUO_LITE:
                return R.drawable.tdbu_duolite_button;
            case LUMINETTE_MODERN_DUAL:
                return R.drawable.satelliteeye;
            case LUMINETTE_MODERN_FULL:
                return R.drawable.satelliteeye;
            case VIGNETTE_TIERED_TOPDOWN_BOTTOMUP:
                return R.drawable.vignette_tiered_td_bu_button;
            case VIGNETTE_TIERED:
                return R.drawable.vignette_tiered_button;
            case DESIGN_STUDIO_ROMAN:
                return R.drawable.design_studio_roman_button;


            // Same 0 result for an unknown index as in getImageResourceForBrandIndex, with the
            // same check needed by callers.
            default:
                return 0;

        }
    }


    /**
     * Shade-type codes returned by getShadeType and switched on in inflateSliderFragment; at 1500
     * to 1900 they lie apart from every brand index (0 to 30) and from the 0 that getShadeType
     * returns for an unknown brand, so a shade type and a brand index cannot be mistaken for each
     * other by value.
     */
    public static final int BOTTOM_BAR_UP = 1500;
    public static final int TOP_BAR_DOWN = 1600;
    public static final int DUAL_SLIDERS = 1700;
    public static final int SLAT = 1800;
    public static final int VANE = 1900;

    /**
     * Sorts the 25 brands into five slider layouts: 17 map to BOTTOM_BAR_UP, one to TOP_BAR_DOWN,
     * three to DUAL_SLIDERS, two to SLAT and two to VANE. Each ORDER entry appears in exactly one
     * case list, so only an index outside ORDER reaches the default.
     */
    public static int getShadeType (int brandIndex) {

        switch (brandIndex) {


            case ALUSTRA: case PROVENANCE_STANDARD: case PLEATED_SHADES: case DUETTE_STANDARD:
            case DUETTE_SKYLIFT: case LUMINETTE_MODERN_FULL: case PROVENANCE_INDEPENDENT: case SOLERA:
                case DESIGN_STUDIO_ROMAN: case PROVENANCE_VERTICAL:case ALUSTRA_ROMAN:
                case SILHOUETTE_NANTUCKET_DUEX: case VIGNETTE_TIERED: case ALUSTRA_INDEPENDENT:
                case VIGNETTE_TRADITIONAL: case SKYLINE_GLIDING_WINDOW_PANELS: case DESIGNER_SCREEN:
                return BOTTOM_BAR_UP;


            case DUETTE_TOP_DOWN:
                return TOP_BAR_DOWN;

            // For example DUETTE_DUO_LITE (2) returns DUAL_SLIDERS (1700), which
            // inflateSliderFragment turns into a MiddleDownBottomUpSlider.
            case VIGNETTE_TIERED_TOPDOWN_BOTTOMUP: case DUETTE_DUO_LITE: case PROVENANCE_TOPDOWN_BOTTOMUP:
                return DUAL_SLIDERS;

            // LUMINETTE_PRIVACY (6) and LUMINETTE_MODERN_DUAL (8) get SLAT, while
            // LUMINETTE_MODERN_FULL (7) is in the bottom-up list above, so the three Luminette
            // brands do not share one layout.
            case LUMINETTE_PRIVACY:     case LUMINETTE_MODERN_DUAL:
                return SLAT;

            case PIROUETTE:     case SILHOUETTE:
                return VANE;


            // 0 matches none of the five type constants, so inflateSliderFragment sends it to its
            // default branch.
            default:
                return 0;

        }

    }

    /**
     * Passes a null SceneRoomPosition, so whatever the fragment constructors do with a null
     * position applies to every call made through this form.
     */
    public static SliderFragment inflateSliderFragment (Room theRoom, FragmentManager fragManager, int frameId) {
        return inflateSliderFragment(theRoom, fragManager, frameId, null);
    }

    /**
     * Builds the slider for the room's brand, puts it into the container with ID frameId in place
     * of any fragment already there, and returns it; finalizeRoomPosition is handed unchanged to
     * whichever fragment is built.
     */
    public static SliderFragment inflateSliderFragment (Room theRoom, FragmentManager fragManager, int frameId,
                                                        SceneRoomPosition finalizeRoomPosition) {
        SliderFragment frag;
        // Trace: a room with brand index 17 (SOLERA) gives shade type 1500, enters BOTTOM_BAR_UP,
        // is not one of the three excepted brands and so gets a BottomUpSliderfragment built with
        // false.
        switch (BrandIndexes.getShadeType(theRoom.getBrandIndex())) {

            // BOTTOM BAR UP
            case BOTTOM_BAR_UP:
                Timber.d("BOTTOM_BAR_UP");
                // Skyline, Luminette Modern Full and the vertical woven wood drapery are bottom-up
                // types that get the slider built with true; all other bottom-up brands get false.
                if (theRoom.getBrandIndex() != BrandIndexes.SKYLINE_GLIDING_WINDOW_PANELS
                        && theRoom.getBrandIndex() != BrandIndexes.LUMINETTE_MODERN_FULL
                        && theRoom.getBrandIndex() != BrandIndexes.PROVENANCE_VERTICAL) {
                    frag = new BottomUpSliderfragment(false, finalizeRoomPosition);
                } else {
                    frag = new BottomUpSliderfragment(true, finalizeRoomPosition);
                }
                break;

            // Only DUETTE_TOP_DOWN (3) maps to this shade type, so it is the only brand that
            // reaches this branch.
            case TOP_BAR_DOWN:
                Timber.d("TOP_BAR_DOWN");
                frag = new TopDownSliderFragment(finalizeRoomPosition);
                break;

            case DUAL_SLIDERS:
                Timber.d("DUAL_SLIDERS");
                frag = new MiddleDownBottomUpSlider(finalizeRoomPosition);
                break;

            case SLAT:
                Timber.d("SLAT");
                frag = new SlatSliderFragment(finalizeRoomPosition);
                break;

            case VANE:
                Timber.d("VANE");
                frag = new VaneSliderFragment(finalizeRoomPosition);
                break;

            // Reached only when getShadeType returned 0, that is when the room's brand index is
            // none of the constants; no brand in ORDER falls here, so this vertical vane slider
            // serves only unknown indexes.
            default:
                frag = new VerticalVaneSliderFragment(finalizeRoomPosition);
                break;

        }

        // Every frag branch above assigns a fragment, so the replace never receives an unset
        // reference. It replaces a slider the system restored, so a recreated screen shows one.
        fragManager
            .beginTransaction()
            .replace(frameId, frag)
            .commit();

        // commit() only schedules the transaction, so the fragment returned here may not yet be
        // attached or have a view when the caller receives it; a caller that needs its view has to
        // wait for the fragment's lifecycle callbacks.
        return frag;
    }
}
