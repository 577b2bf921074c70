/*
 * Fills the five counters of a Zone, each from its own ZoneRepository query, using the current
 * controller and period from MyApplication together with the zone's own name.
 */
package kz.norvelor.services;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.ZoneRepository;
import kz.norvelor.entities.Zone;

public class ZoneService {
    /**
     * Unlike the meter counters, zones are always matched by getName, and the same Zone instance
     * is mutated and returned.
     */
    public static Zone calculate(Zone zone) {
        zone.setPlanAccountCount(ZoneRepository.getPlanAccountCount(
                MyApplication.getCurrentController().getControllerId(),
                MyApplication.getCurrentPeriod().getId(),
                zone.getName()));

        zone.setPlanCheckCount(ZoneRepository.getPlanCheckCount(
                MyApplication.getCurrentController().getControllerId(),
                MyApplication.getCurrentPeriod().getId(),
                zone.getName()));

        zone.setAccountCount(ZoneRepository.getAccountCount(
                MyApplication.getCurrentController().getControllerId(),
                MyApplication.getCurrentPeriod().getId(),
                zone.getName()));

        zone.setCheckCount(ZoneRepository.getCheckCount(
                MyApplication.getCurrentController().getControllerId(),
                MyApplication.getCurrentPeriod().getId(),
                zone.getName()));

        zone.setCheckedCount(ZoneRepository.getCheckedCount(
                MyApplication.getCurrentController().getControllerId(),
                MyApplication.getCurrentPeriod().getId(),
                zone.getName()));

        return zone;
    }
}
