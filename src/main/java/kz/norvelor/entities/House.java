/*
 * Represents a house in a zone; like Flat, its id is built on each call rather than stored, and
 * setId and setName do nothing. getName joins street and house number; getId puts first the zone
 * name or zone id, chosen by MyApplication.isZoneByDate, then the house type name in parentheses
 * with a line break, then the name. equals and hashCode use that built id, so they change whenever
 * zone, type, street or number change.
 */
package kz.norvelor.entities;

import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.vo.HouseType;

public class House extends CountableObject {
	private String mStreetName;
	private String mHouseNumber;
	private HouseType mHouseType;
	private Zone mZone;
	private boolean mHasTypicalCases;

	public House() {

	}

	public House(Zone zone) {
		mZone = zone;
	}

	public void setZone(Zone zone) {
		mZone = zone;
	}

    /**
     * Creates an empty HouseType on first read, so this never returns null and getId's null check
     * on the type always passes, leaving the name check to skip an unset type.
     */
    public HouseType getHouseType() {
        if(this.mHouseType == null)
            this.mHouseType = new HouseType(null, null);

        return this.mHouseType;
    }

    public void setHouseType(HouseType houseType) {
        this.mHouseType = houseType;
    }

    @Override
	public void setId(Object Id) {

	}

	@Override
	public Object getId() {
		// Example with isZoneByDate true: zone name "Z", type name "T", street "Oak" and number
		// "5" give "Z; (T)\nOak дом 5".
		StringBuilder result = new StringBuilder();
		if(MyApplication.isZoneByDate()) {
			if (mZone != null && mZone.getZoneName() != null) {
				result.append(mZone.getZoneName() + ";");
			}
		} else {
			if (mZone != null && mZone.getId() != null) {
				result.append(mZone.getId() + ";");
			}
		}

        if(getHouseType() != null &&
                getHouseType().getName() != null &&
                getHouseType().getName().length() > 0) {

            result.append(" (" + getHouseType().getName() + ")\n");
        }
		
		if (getName() != null && getName().length() > 0) {
			result.append(getName());
		}

		return result.toString();
	}

	@Override
	public void setName(String name) {

	}

	@Override
	public String getName() {
		StringBuilder result = new StringBuilder();

		if (mStreetName != null && mStreetName.length() > 0) {
			result.append(mStreetName);
		}
		if (mHouseNumber != null && mHouseNumber.length() > 0) {
			result.append(" дом " + mHouseNumber);
		}
		return result.toString();
	}

	public String getStreetName() {
		return mStreetName;
	}

	public void setStreetName(String streetName) {
		mStreetName = streetName;
	}

	public String getHouseNum() {
		return mHouseNumber;
	}

	public void setHouseNum(String houseNum) {
		mHouseNumber = houseNum;
	}

	public Zone getZone() {
		return mZone;
	}

	public boolean hasTypicalCases() {
		return mHasTypicalCases;
	}

	public void setHasTypicalCases(boolean hasTypicalCases) {
		mHasTypicalCases = hasTypicalCases;
	}

	@Override
	public boolean equals(Object anotherObject) {
		if (anotherObject.getClass() == House.class) {
			return this.getId().equals(((BaseEntity) anotherObject).getId());	
		} else {
			return super.equals(anotherObject);
		}
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}
}
