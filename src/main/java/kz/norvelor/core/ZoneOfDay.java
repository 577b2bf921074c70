/*
 * Three one-letter day-zone codes, and a public static list that holds them in the order day,
 * night, evening.
 */
package kz.norvelor.core;

import java.util.LinkedList;

public class ZoneOfDay {
    public static final LinkedList<String> sZones = new LinkedList<>();
    public static final String DAY = "D";
    public static final String NIGHT = "N";
    public static final String EVENING = "E";

    static {
        sZones.add(DAY);
        sZones.add(NIGHT);
        sZones.add(EVENING);
    }
}
