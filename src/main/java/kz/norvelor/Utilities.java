/*
 * Maps utility kinds between integer codes, short Cyrillic labels and drawable icons, and holds
 * shared colour and date-format constants. Unknown labels and codes fall back to electricity, so
 * the label and code lookups never fail, but they are not exact inverses of each other.
 */
package kz.norvelor;

import android.graphics.Color;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utilities {
    
	public static final int HOT_WATER = 2;
	public static final int COLD_WATER = 1;
	public static final int ELECTRICITY = 3;
	/**
	 * No lookup below has a case for WASTE: getUtilityName(WASTE) returns the electricity label
	 * and getUtilityImageId(WASTE) returns the energy icon.
	 */
	public static final int WASTE = 4;
	public static final int GAS = 5;
	public static final int HEAT = 7;
	public static final int ORANGE = Color.rgb(255, 165, 0);
	public static final int BOLD_GREEN_COLOR = Color.rgb(39, 184, 39);
	public static final int BOLD_BLUE_COLOR = Color.rgb(0, 0, 225);
	public static final int BOLD_PURPLE_COLOR = Color.rgb(169, 130, 202);

	/**
	 * Exact, case-sensitive match, and any unmatched label yields ELECTRICITY; a null name throws
	 * NullPointerException because equals is called on it.
	 */
	public static int getUtilityCode(String name){
		if (name.equals("ГВ")) return HOT_WATER;
		if (name.equals("ХВ")) return COLD_WATER;
		if (name.equals("ЭЭ")) return ELECTRICITY;
		// Both ГАЗ and ГС map to GAS, but getUtilityName(GAS) returns ГС, so ГАЗ does not
		// round-trip.
		if (name.equals("ГАЗ")) return GAS;
		if (name.equals("ГС")) return GAS;
		if (name.equals("ТЭ")) return HEAT;
		return ELECTRICITY;
	}

	public static String getUtilityName(int code) {
		if (code == HOT_WATER) {
			return "ГВ";
		} else if (code == COLD_WATER) {
			return "ХВ";
		} else if (code == ELECTRICITY) {
			return "ЭЭ";
		} else if (code == GAS) {
			return "ГС";
		} else if (code == HEAT) {
			return "ТЭ";
		}

		return "ЭЭ";
	}

	/**
	 * The fixed US locale keeps the formatted digits Latin whatever the device locale is.
	 */
	public final static DateFormat YYYY_MM_DD_DATE_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);

	/**
	 * Codes without their own case, including ELECTRICITY, WASTE and unknown values, get the
	 * energy icon.
	 */
	public static int getUtilityImageId(int utilityCode) {
		switch (utilityCode) {
		case HOT_WATER:
			return R.drawable.red_drop;
		case COLD_WATER:
			return R.drawable.blue_drop;
		case GAS:
			return R.drawable.gas_flame;
		case HEAT:
			return R.drawable.heat;
		default:
			return R.drawable.energy;
		}
	}
}
