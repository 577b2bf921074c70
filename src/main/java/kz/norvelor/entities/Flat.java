/*
 * Represents a flat inside a house, keyed by a string built on each call from the house id and
 * flat number rather than by a stored id. The name accessors redirect to the flat number and setId
 * does nothing. equals and hashCode both use the built id, so two flats with the same house id and
 * number compare equal.
 */
package kz.norvelor.entities;

public class Flat extends CountableObject {
    private boolean mHasTypicalCases;

    private House mHouse;
	private String mFlatNumber;
	private int mHouseTypeId;

	public Flat() {

	}

	public Flat(House house) {
		mHouse = house;
	}
	
	@Override
	public boolean equals(Object anotherObject) {
		if (anotherObject.getClass() == Flat.class) {
			return this.getId().equals(((BaseEntity) anotherObject).getId());	
		} else {
			return super.equals(anotherObject);
		}
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public void setId(Object Id) {

	}

	@Override
	public Object getId() {
		// Example: house id "H1" and flat number "12" give "H1 кв 12"; with no house only " кв 12"
		// remains, with no number only "H1", and with neither an empty string.
		StringBuilder result = new StringBuilder();

		if (mHouse != null) {
			if(mHouse != null && mHouse.getId().toString().length() > 0) {
				result.append(mHouse.getId());
			}
		}
		
		if (getName() != null && getName().length() > 0) {
			result.append(" кв ");
			result.append(getName());
		}

		return result.toString();
	}

	@Override
	public String getName() {
		return getFlatNum();
	}

	@Override
	public void setName(String name) {
		setFlatNum(name);
	}

	public House getHouse() {
		return mHouse;
	}

	public void setHouse(House house) {
		mHouse = house;
	}

	public String getFlatNum() {
		return mFlatNumber;
	}

	public void setFlatNum(String flatNumber) {
		mFlatNumber = flatNumber;
	}

	public boolean hasTypicalCases() {
		return mHasTypicalCases;
	}

	public void setHasTypicalCases(boolean hasTypicalCases) {
		mHasTypicalCases = hasTypicalCases;
	}

	public int getHouseTypeId() {
		return mHouseTypeId;
	}

	public void setHouseTypeId(int houseTypeId) {
		mHouseTypeId = houseTypeId;
	}
}
