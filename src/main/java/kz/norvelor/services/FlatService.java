/*
 * Fills a flat's five counters (planned accounts, planned checks, accounts, checks, checked) with
 * one FlatRepository query per counter. Every query is scoped by the current controller, period,
 * zone and house from MyApplication plus the flat's own number, so those selections must be set
 * before calculate runs. The passed flat is updated in place and returned.
 */
package kz.norvelor.services;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.FlatRepository;
import kz.norvelor.entities.Flat;

public class FlatService {
	
	public static Flat calculate(Flat flat) {
		// The zone key is getZoneName when isZoneByDate is true and getName otherwise; the same
		// choice is repeated in all five queries, so a change to one must be made to every one.
		flat.setPlanAccountCount(FlatRepository.getPlanAccountCount(
				MyApplication.getCurrentController().getControllerId(), 
				MyApplication.getCurrentPeriod().getId(), 
				MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(), 
				MyApplication.getCurrentHouse().getStreetName(), 
				MyApplication.getCurrentHouse().getHouseNum(), 
				flat.getFlatNum()));
		
		flat.setPlanCheckCount(FlatRepository.getPlanCheckCount(
				MyApplication.getCurrentController().getControllerId(), 
				MyApplication.getCurrentPeriod().getId(), 
				MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(),
				MyApplication.getCurrentHouse().getStreetName(), 
				MyApplication.getCurrentHouse().getHouseNum(), 
				flat.getFlatNum()));
		
		flat.setAccountCount(FlatRepository.getAccountCount(
				MyApplication.getCurrentController().getControllerId(), 
				MyApplication.getCurrentPeriod().getId(), 
				MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(),
				MyApplication.getCurrentHouse().getStreetName(), 
				MyApplication.getCurrentHouse().getHouseNum(), 
				flat.getFlatNum()));
		
		flat.setCheckCount(FlatRepository.getCheckCount(
				MyApplication.getCurrentController().getControllerId(), 
				MyApplication.getCurrentPeriod().getId(), 
				MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(),
				MyApplication.getCurrentHouse().getStreetName(), 
				MyApplication.getCurrentHouse().getHouseNum(), 
				flat.getFlatNum()));
		
		flat.setCheckedCount(FlatRepository.getCheckedCount(
				MyApplication.getCurrentController().getControllerId(), 
				MyApplication.getCurrentPeriod().getId(), 
				MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(),
				MyApplication.getCurrentHouse().getStreetName(), 
				MyApplication.getCurrentHouse().getHouseNum(), 
				flat.getFlatNum()));
		
		return flat;
	}
}
