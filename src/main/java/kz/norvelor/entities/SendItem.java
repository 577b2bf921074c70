/*
 * Holds one reading queued for sending: task, controller, status, check date and value,
 * coordinates, photo flag, house type, typical case, error text and data source. Its BaseEntity id
 * maps onto the task id, so getId returns the boxed mTaskId and setId parses the argument's string
 * form into it.
 */
package kz.norvelor.entities;

import java.util.Date;

@SuppressWarnings("unused")
public class SendItem extends BaseEntity {
	
	private int
	mControllerId,
	mStatus,
	mPhotoExists;
	private int mTaskId;
	
	private Date mCheckDate;
	private Double mCheckValue;
	private Double mLat;
	private Double mLng;
	
	private String mTCErrorTP;
	
	/**
	 * Boxed so they can be null, unlike the int fields, which default to 0.
	 */
	private Integer
	mHouseTypeId,
	mTypicalCaseId;

	/**
	 * Boxed Byte, so it stays null until setDataSource_ID is called.
	 */
	private Byte DataSource_ID;

	@Override
	public Object getId() {
		return getTaskId();
	}

	@Override
	public void setId(Object id) {
		// Parses the argument's toString, so setId(42) and setId("42") both set task 42, while a
		// value such as "4.2" throws NumberFormatException.
		setTaskId(Integer.parseInt(id.toString()));
	}

	public int getTaskId() {
		return mTaskId;
	}

	public void setTaskId(int taskId) {
		mTaskId = taskId;
	}

	public Integer getHouseTypeId() {
		return mHouseTypeId;
	}

	public void setHouseTypeId(Integer houseTypeId) {
		mHouseTypeId = houseTypeId;
	}

	public Date getCheckDate() {
		return mCheckDate;
	}

	public void setCheckDate(Date checkDate) {
		mCheckDate = checkDate;
	}

	public Double getCheckValue() {
		return mCheckValue;
	}

	public void setCheckValue(Double checkValue) {
		mCheckValue = checkValue;
	}

	public Integer getTypicalCaseId() {
		return mTypicalCaseId;
	}

	public void setTypicalCaseId(Integer typicalCaseId) {
		mTypicalCaseId = typicalCaseId;
	}

	public int getControllerId() {
		return mControllerId;
	}

	public void setControllerId(int controllerId) {
		mControllerId = controllerId;
	}


    public int getPhotoExists() {
        return mPhotoExists;
    }

    public void setPhotoExists(int photoExists) {
        mPhotoExists = photoExists;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public Double getLatitude() {
        return mLat;
    }

    public void setLatitude(Double lat) {
        mLat = lat;
    }

    public Double getLongitude() {
        return mLng;
    }

    public void setLongitude(Double lng) {
        mLng = lng;
    }

    public String getTCErrorTP() {
        return mTCErrorTP;
    }

    public void setTCErrorTP(String errorTP) {
        mTCErrorTP = errorTP;
    }

    public Byte getDataSource_ID() {
        return DataSource_ID;
    }

    public void setDataSource_ID(Byte dataSourceId) {
        DataSource_ID = dataSourceId;
    }
}
