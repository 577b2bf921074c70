/*
 * Fills the five plan, account and check counters of a Meter, each with its own MeterRepository
 * query. Every query is scoped by the same data held in MyApplication: the current controller,
 * period, zone, house and flat, plus the meter id. The zone is identified by its zone name when
 * zone-by-date mode is on, and by its plain name otherwise. All of these current objects must be
 * set before calling, since each is dereferenced directly.
 */
package kz.norvelor.services;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Meter;

public class MeterService {

    /**
     * Mutates and returns the same Meter instance, so callers may either use the return value or
     * keep their own reference.
     */
    public static Meter calculate(Meter meter) {
        // The meter id is passed as a string, so it must be non-null for the toString call.
        meter.setPlanAccountCount(MeterRepository.getPlanAccountCount(
                MyApplication.getCurrentController().getControllerId(),
                MyApplication.getCurrentPeriod().getId(),
                MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(),
                MyApplication.getCurrentHouse().getStreetName(),
                MyApplication.getCurrentHouse().getHouseNum(),
                MyApplication.getCurrentFlat().getFlatNum(),
                meter.getId().toString()));

        // Same scope as the previous query; only the counted quantity differs.
        meter.setPlanCheckCount(MeterRepository.getPlanCheckCount(
                MyApplication.getCurrentController().getControllerId(),
                MyApplication.getCurrentPeriod().getId(),
                MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(),
                MyApplication.getCurrentHouse().getStreetName(),
                MyApplication.getCurrentHouse().getHouseNum(),
                MyApplication.getCurrentFlat().getFlatNum(),
                meter.getId().toString()));

        meter.setAccountCount(MeterRepository.getAccountCount(
                MyApplication.getCurrentController().getControllerId(),
                MyApplication.getCurrentPeriod().getId(),
                MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(),
                MyApplication.getCurrentHouse().getStreetName(),
                MyApplication.getCurrentHouse().getHouseNum(),
                MyApplication.getCurrentFlat().getFlatNum(),
                meter.getId().toString()));

        meter.setCheckCount(MeterRepository.getCheckCount(
                MyApplication.getCurrentController().getControllerId(),
                MyApplication.getCurrentPeriod().getId(),
                MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(),
                MyApplication.getCurrentHouse().getStreetName(),
                MyApplication.getCurrentHouse().getHouseNum(),
                MyApplication.getCurrentFlat().getFlatNum(),
                meter.getId().toString()));

        // If the zone-selection rule changes, it has to be changed in all five calls so that the
        // counters stay consistent with one another.
        meter.setCheckedCount(MeterRepository.getCheckedCount(
                MyApplication.getCurrentController().getControllerId(),
                MyApplication.getCurrentPeriod().getId(),
                MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(),
                MyApplication.getCurrentHouse().getStreetName(),
                MyApplication.getCurrentHouse().getHouseNum(),
                MyApplication.getCurrentFlat().getFlatNum(),
                meter.getId().toString()));

        // No totals are derived here; each counter is exactly what its repository query returned.
        return meter;
    }
}
