/*
 * Fills a house's five counters through HouseRepository, one query each, scoped by the current
 * controller, period and zone from MyApplication together with the house's own street name and
 * number. The zone key is getZoneName when isZoneByDate is true and getName otherwise. The passed
 * house is updated in place and returned.
 */
package kz.norvelor.services;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.HouseRepository;
import kz.norvelor.entities.House;

public class HouseService {
	
	/**
	 * Each call makes five separate repository queries, so calculating a list of houses costs five
	 * queries per house.
	 */
	public static House calculate(House house) {
		house.setPlanAccountCount(HouseRepository.getPlanAccountCount(
				MyApplication.getCurrentController().getControllerId(), 
				MyApplication.getCurrentPeriod().getId(), 
				MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(), 
				house.getStreetName(), 
				house.getHouseNum()));
		
		house.setPlanCheckCount(HouseRepository.getPlanCheckCount(
				MyApplication.getCurrentController().getControllerId(), 
				MyApplication.getCurrentPeriod().getId(), 
				MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(), 
				house.getStreetName(), 
				house.getHouseNum()));
		
		house.setAccountCount(HouseRepository.getAccountCount(
				MyApplication.getCurrentController().getControllerId(), 
				MyApplication.getCurrentPeriod().getId(), 
				MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(), 
				house.getStreetName(), 
				house.getHouseNum()));
		
		house.setCheckCount(HouseRepository.getCheckCount(
				MyApplication.getCurrentController().getControllerId(), 
				MyApplication.getCurrentPeriod().getId(), 
				MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(), 
				house.getStreetName(), 
				house.getHouseNum()));
		
		house.setCheckedCount(HouseRepository.getCheckedCount(
				MyApplication.getCurrentController().getControllerId(), 
				MyApplication.getCurrentPeriod().getId(), 
				MyApplication.isZoneByDate() ? MyApplication.getCurrentZone().getZoneName() : MyApplication.getCurrentZone().getName(), 
				house.getStreetName(), 
				house.getHouseNum()));
		
		return house;
	}
	
}
