/*
 * Builds one zone control factory per shift code, "D" for day, "E" for evening and "N" for night,
 * all bound to the same activity, and returns them by code.
 */
package kz.norvelor.activities.factories;

import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Dictionary;
import java.util.Hashtable;

import kz.norvelor.core.MyApplication;

public class ZoneControlFactories
{
	private final Dictionary<String, ZoneControlFactory> Factories = new Hashtable<>();

	/**
	 * Must run after the activity's layout is set, since under the dark theme each focus radio
	 * button is fetched at once to turn its text white.
	 */
	public ZoneControlFactories(AppCompatActivity cntx)
	{
		{
			DayZoneControlFactory fact = new DayZoneControlFactory(cntx);
			if(MyApplication.isThemeDark())
				fact.getCheckFocus().setTextColor(Color.WHITE);
			Factories.put("D", fact);
		}
		{
			EveningZoneControlFactory fact = new EveningZoneControlFactory(cntx);
			if(MyApplication.isThemeDark())
				fact.getCheckFocus().setTextColor(Color.WHITE);
			Factories.put("E", fact);
		}
		{
			NightZoneControlFactory fact = new NightZoneControlFactory(cntx);
			if(MyApplication.isThemeDark())
				fact.getCheckFocus().setTextColor(Color.WHITE);
			Factories.put("N", fact);
		}
	}

	public ZoneControlFactory GetFactory(String shiftCode)
	{
		// An unregistered code gives null, and a null code makes Hashtable throw
		// NullPointerException.
		return Factories.get(shiftCode);
	}
}
