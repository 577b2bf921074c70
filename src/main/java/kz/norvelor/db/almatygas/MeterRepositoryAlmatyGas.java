/*
 * Loads meters for the gas variant from the local Tasks table, joined with TypicalCases, through
 * the inherited getMeterHelper and getMeterListHelper. Each query groups task rows by Meter_ID, so
 * one Meter comes back per meter. The number of rows in the group is returned as Tarif_Count, and
 * the latest Plan_Check_Date is converted to epoch milliseconds. The list lookups are limited to
 * the current controller and period read from MyApplication. getMeter, getMeterList and
 * getMeterListByMeterNum also pick negative or positive Task_IDs based on
 * MyApplication.isBadCheck().
 */
package kz.norvelor.db.almatygas;

import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.db.MeterRepository;
import kz.norvelor.entities.Flat;
import kz.norvelor.entities.Meter;

public class MeterRepositoryAlmatyGas extends MeterRepository {
	public MeterRepositoryAlmatyGas()
	{

	}

	@Override
	public Meter getMeter(Object meterId) {
		// When isBadCheck() is true, only rows with Task_ID < 0 match; otherwise only rows with
		// Task_ID > 0. Unlike the list queries, there is no controller or period filter here.
		// IFNULL turns a null TypicalCase_ID into 0, so such tasks join only if TypicalCases has a
		// row with ID 0. strftime('%s') gives seconds, so the * 1000 yields milliseconds; for
		// example, 1.7e9 seconds becomes 1.7e12.
		return getMeterHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Meter_ID = ? and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID", new String[] { meterId.toString() });
	}

	@Override
	public List<Meter> getMeterListByAccountId_and_FactoryNumber(String accountId, String factoryNumber) {
		return null;
	}
	
	@Override
	public List<Meter> getMeterListByAccountId(
			String accountId) {
		// Agreement_Num is matched by prefix because of the appended "%": "123" matches "12345".
		// This query has no Task_ID sign filter, so tasks of either sign are returned. Parameter
		// order must follow the placeholders: controller, period, pattern.
		return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, "
		        + "MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, "
		        + "Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count "
		        + " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Agreement_Num like ? group by Meter_ID order by MeterType_desc asc",
		        new String[] { String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountId + "%" });
	}
	@Override
	public List<Meter> getMeterListByAccountName(
			String accountName) {
		// Same shape as the account lookup, but it matches a prefix of Account_Name. SQLite LIKE
		// ignores case only for ASCII letters.
		return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, "
		        + "MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, "
		        + "Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count "
		        + " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Account_Name like ? group by Meter_ID order by MeterType_desc asc",
		        new String[] { String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), accountName + "%" });
	}

	@Override
	public List<Meter> getMeterList(Flat flat) {
		// Matches on zone, street, house and flat exactly. The zone value sent for TP_name comes
		// from the zone's getZoneName() when isZoneByDate() is true and from getName() otherwise,
		// so it must match the value stored in TP_name at insert time. The six arguments follow
		// the order of the placeholders.
		return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count " + " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and TP_name = ? and Street_Name = ? and House_Num = ? and Flat_num = ? " + " and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID order by MeterType_desc asc",
		        new String[] { String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), MyApplication.isZoneByDate() ? flat.getHouse().getZone().getZoneName() : flat.getHouse().getZone().getName(), flat.getHouse().getStreetName(), flat.getHouse().getHouseNum(), flat.getFlatNum() });
	}

	@Override
	public List<Meter> getMeterListByMeterNum(String meterNum) {
		// Matches a prefix of Factory_Number, with the same Task_ID sign rule as getMeter, and
		// sorts by MeterType_desc.
		return getMeterListHelper("select Task_ID, Meter_ID, HouseType_ID, Account_ID, Agreement_Num, Account_Name, Service_ID, MeterType_desc, Street_Name, House_Num, Flat_Num, MeterType_Name, Factory_Number, Previous_Value, Middle_Month_Value, Check_Value, ts.TypicalCase_ID, ts.TypicalCase_Name, ts.Comments, ts.Checkable_Flag, Prec, (strftime('%s', max(Plan_Check_Date)) * 1000) Plan_Check_Date, t.Need_Photo, count(*) Tarif_Count " + " from Tasks t join TypicalCases ts on IFNULL(t.TypicalCase_ID,0) = ts.TypicalCase_ID where Controller_ID = ? and Period_ID = ? and Factory_Number like ? " +
				" and Task_ID" + (MyApplication.isBadCheck() ? "<" : ">") + "0 group by Meter_ID order by MeterType_desc asc",
		        new String[] { String.valueOf(MyApplication.getCurrentController().getControllerId()), String.valueOf(MyApplication.getCurrentPeriod().getId()), meterNum + "%" });
	}
}
