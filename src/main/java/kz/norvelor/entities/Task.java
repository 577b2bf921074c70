/*
 * Holds one meter-check task: address, account, meter and reading data, loaded through one of
 * several overlapping constructors, plus a few fields that only setters fill. Every constructor,
 * including the empty one, ends by calling UpdateIsSendableProperty, which derives isSendable from
 * the current and previous readings. No shown setter touches those two readings, so the flag stays
 * as it was computed at construction. getZoneName rewrites mZoneName on each call according to the
 * sign of the inherited id, so the stored name changes, not just the returned value.
 * getLeftDigitCount falls back to mPrecision, so constructors that fill either field report the
 * same total digit count.
 */
package kz.norvelor.entities;

import java.util.Date;

/**
 * Inherits getId and setId, which this class uses as the task id; the sign of that id decides how
 * getZoneName marks the zone name.
 */
public class Task extends BaseEntity {
	/***
	 * Действие
	 */
	private String mAction;
	/***
	 * Планируемая дата проверки
	 */
	private Date mPlanCheckDate;
	/***
	 * Название зоны (код зоны проверки)
	 */
	private String mZoneName;
	/***
	 * Улица
	 */
	private String mStreetName;
	/***
	 * Номер дома
	 */
	private String mHouseNumber;
	/***
	 * Номер квартиры
	 */
	private String mFlatNumber;
	/***
	 * ИД Типа дома
	 */
	private Integer mHouseTypeId;
	/***
	 * ИД абонента
	 */
	private long mAccountId;
	/***
	 * ФИО абонента
	 */
	private String mAccountName;
	/***
	 * Описание типа РУ
	 */
	private String mMeterTypeDescription;
	/***
	 * Предыдущее значение
	 */
	private Double mPreviousValue;
	/***
	 * Коэффициент трансформации
	 */
	private Integer mTurnCount;
	/***
	 * Среднемесячное потребление
	 */
	private Double mMiddleMonthValue;
	/***
	 * Тип прибора учета
	 */
	private String mMeterTypeName;
	/***
	 * Заводской номер РУ
	 */
	private String mFactoryNumber;
	/***
	 * Точность
	 */
	private int mPrecision = 0;
	/***
	 * Разрядность всего
	 */
	private int mLeftDigitCount = 0;
	/***
	 * Разрядность после запятой
	 */
	private int mRightDigitCount = 0;
	/***
	 * Текущее значение
	 */
	private Double mCheckValue;
	/***
	 * ИД типового действия
	 */
	private Integer mTypicalCaseId;
	/***
	 * ИД Периода
	 */
	private int mPeriodId;
	/***
	 * Номер по порядку
	 */
	private int mSortNumber;
	/***
	 * Требуется фото
	 */
	private int mNeedPhoto;
	/***
	 * Требуется GPS
	 */
	private int mNeedGPS;
	/***
	 * Номер договора
	 */
	private String mAgreementNumber;
	/***
	 * ИД Потребителя
	 */
	private long mConsumerId;
	/***
	 * ИД услуги
	 */
	private int mServiceId;
	/***
	 * Название услуги
	 */
	private String mServiceName;
	/***
	 * ИД ПУ
	 */
	private long mMeterId;
	/***
	 * Название Места Установки ПУ
	 */
	private String mMeterSeatName;
	/***
	 * Коэффициент трансформации по напряжений
	 */
	private Double mVoltageTransCoefValue;
	/***
	 * Коэффициент трансформации по току
	 */
	private Double mCurrentTransCoefValue;
	/***
	 * Дата предыдущей проверки
	 */
	private Date mPreviousCheckDateTime;

	/***
	 * Комментарий
	 */
	private String mAccountComments;
	/**
	 * mIsUnmountMeter and mIsBillingChecked are filled only through their setters; no constructor
	 * assigns them, so both read 0 until they are set.
	 */
	private int mIsUnmountMeter;
	private int mIsBillingChecked;

	/**
	 * Written and read only through setTCErrorTP and getTCErrorTP; it stays null until set.
	 */
	private String mTCErrorTP;
	/***
	 * Название точка учета
	 */
	private String mPointName;
	/**
	 * The BLE fields, the data source and the controller action id are also setter-only.
	 * mDataSource_ID is a boxed Byte, so it stays null rather than 0 until set.
	 */
	private int mBLEDeviceAddr;
	private String mBLEMacAddr;
	private Byte mDataSource_ID;
	private int mControllerActionId;
	/**
	 * Recomputed only by UpdateIsSendableProperty, which runs at the end of each constructor.
	 */
	private boolean isSendable; // есть текущее значение и оно не меньше предыдущего

	/**
	 * Every reading is still null here, so the closing UpdateIsSendableProperty call always leaves
	 * isSendable false; only fields that have setters can be filled afterwards.
	 */
	public Task() {
		super();
		UpdateIsSendableProperty();
	}

	public void setControllerActionId(int controllerActionId) {
		this.mControllerActionId = controllerActionId;
	}

	public int getControllerActionId() {
		return mControllerActionId;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public String getAction() {
		return mAction;
	}

	public void setAccountComments(String accountComments) {
		this.mAccountComments = accountComments;
	}

	public String getAccountComments() {
		return mAccountComments;
	}

	public void setIsUnmountMeter(int isUnmountMeter) {
		this.mIsUnmountMeter = isUnmountMeter;
	}

	public int getIsUnmountMeter() {
		return mIsUnmountMeter;
	}

	/**
	 * The parameter has the same name as the field, so the this qualifier is what makes the
	 * assignment reach the field.
	 */
	public void setIsBillingChecked(int mIsBillingChecked) {
		this.mIsBillingChecked = mIsBillingChecked;
	}

	public int getIsBillingChecked() {
		return mIsBillingChecked;
	}

	public void setTCErrorTP(String TCErrorTP) {
		this.mTCErrorTP = TCErrorTP;
	}

	/**
	 * The only setter for mNeedGPS. Every constructor except the one with a needGPS argument sets
	 * it to 0.
	 */
	public void setNeed_GPS(int need_GPS) {
		this.mNeedGPS = need_GPS;
	}

	public String getTCErrorTP() {
		return mTCErrorTP;
	}

	public void setBLEDeviceAddr(int value) {
		this.mBLEDeviceAddr = value;
	}

	public int getBLEDeviceAddr() {
		return mBLEDeviceAddr;
	}

	public void setBLEMacAddr(String value) {
		this.mBLEMacAddr = value;
	}

	public String getBLEMacAddr() {
		return mBLEMacAddr;
	}

	public void setDataSource_ID(Byte value) {
		this.mDataSource_ID = value;
	}

	public Byte getDataSource_ID() {
		return mDataSource_ID;
	}

	/**
	 * Derives the flag in three cases. A missing current reading gives false, and a previous
	 * reading greater than the current one gives false. Anything else gives true, including a
	 * missing previous reading or equal readings. Example: previous 120.5 and current 118.0 give
	 * false; previous null and current 5.0 give true; both 42.0 give true.
	 */
	private void UpdateIsSendableProperty() {
		isSendable = true;
		if (mCheckValue == null) {
			isSendable = false;
		} else if (mPreviousValue != null && mPreviousValue > mCheckValue) {
			isSendable = false;
		}
	}

	/**
	 * Id задачи
	 */
	public Object getTaskId() {
		// Returns the inherited id as an Object; getZoneName casts it back to int.
		return getId();
	}

	/**
	 * Название зоны (код зоны проверки)
	 */
	public String getZoneName() {

		// Casting an Object to int needs the id to be a boxed Integer: null throws
		// NullPointerException and any other type throws ClassCastException.
		int id = (int) getTaskId();

		// The endsWith check makes repeated calls settle: the first call on a negative id stores
		// the star into mZoneName, and later calls see it and leave the name alone. Example:
		// "Zone7" becomes "Zone7*" and stays so. An id of 0 skips both branches and returns the
		// name unchanged.
		if (id < 0) {
			// если черновик и не заканчивается на *, то
			if (null != mZoneName && mZoneName.length() > 0
					&& !mZoneName.endsWith("*")) {
				// A 20-character name loses its last character before the star is added, so the
				// result keeps 20 characters. Example: "ABCDEFGHIJKLMNOPQRST" becomes
				// "ABCDEFGHIJKLMNOPQRS*".
				if (mZoneName.length() == 20) {
					mZoneName = mZoneName.substring(0, 19) + "*";
				} else {
					mZoneName += "*";
				}
			}
		}
		// A positive id turns star markers into bullets, and the new name is stored back into the
		// field.
		if (id > 0) {
			// если НЕ черновик и заканчивается на *, то заменить звездочку
			if (null != mZoneName && mZoneName.length() > 0
					&& mZoneName.endsWith("*")) {
				// replace swaps every star in the name for U+2022, not only the trailing one; for
				// example "A*B*" becomes "A•B•". The result no longer ends with a star, so later
				// calls skip this branch.
				mZoneName = mZoneName.replace("*", "\u2022");
			}
		}

		// Null or empty names fail both guards and come back exactly as stored.
		return mZoneName;
	}

	/**
	 * Планируемая дата проверки
	 */
	public Date getPlanCheckDate() {
		return mPlanCheckDate;
	}

	/**
	 * Улица
	 */
	public String getStreetName() {
		return mStreetName;
	}

	/**
	 * Номер дома
	 */
	public String getHouseNum() {
		return mHouseNumber;
	}

	/**
	 * Номер квартиры
	 */
	public String getFlatNum() {
		return mFlatNumber;
	}

	/**
	 * ИД Типа дома
	 */
	public Integer getHouseTypeId() {
		return mHouseTypeId;
	}

	/**
	 * ИД абонента
	 */
	public long getAccountId() {
		return mAccountId;
	}

	/**
	 * ФИО абонента
	 */
	public String getAccountName() {
		return mAccountName;
	}

	/**
	 * Описание типа РУ
	 */
	public String getMeterTypeDesc() {
		return mMeterTypeDescription;
	}

	/**
	 * Предыдущее значение
	 */
	public Double getPreviousValue() {
		return mPreviousValue;
	}

	/**
	 * Filled only by the constructor with a previousCheckDateTime argument; it is null for tasks
	 * built by any other constructor.
	 */
	public Date getPreviousCheckDateTime() {
		return mPreviousCheckDateTime;
	}

	/**
	 * Коэффициент трансформации
	 */
	public Integer getTurnCount() {
		return mTurnCount;
	}

	/**
	 * Среднемесячное потребление
	 */
	public Double getMiddleMonthValue() {
		return mMiddleMonthValue;
	}

	/**
	 * Тип прибора учета
	 */
	public String getMeterTypeName() {
		return mMeterTypeName;
	}

	/**
	 * Заводской номер РУ
	 */
	public String getFactoryNumber() {
		return mFactoryNumber;
	}

	/**
	 * Название точка учета
	 */
	public String getPointName() {
		// Filled only by the constructor with a pointName argument; it is null for tasks built by
		// any other constructor.
		return mPointName;
	}

	/**
	 * Changing precision also changes what getLeftDigitCount returns whenever mLeftDigitCount is 0
	 * or negative.
	 */
	public void setPrecision(int precision) {
		this.mPrecision = precision;
	}

	/**
	 * Точность
	 */
	public int getPrecision() {
		return mPrecision;
	}

	/**
	 * Разрядность всего (если не задана, то точность)
	 */
	public int getLeftDigitCount() {
		// A total digit count of zero or less counts as unset. Example: constructors with a
		// rightInt argument store contrInt = 8 in mLeftDigitCount and return 8 here. The two
		// without it store 8 in mPrecision and leave mLeftDigitCount at 0, and they still return 8
		// through the fallback.
		if (mLeftDigitCount > 0) {
			return mLeftDigitCount;
		} else {
			return mPrecision;
		}
	}

	/**
	 * Разрядность после запятой
	 */
	public int getRightDigitCount() {
		// Stays 0 for tasks built by the two constructors that have no rightInt argument.
		return mRightDigitCount;
	}

	/**
	 * Текущее значение
	 */
	public Double getCheckValue() {
		return mCheckValue;
	}

	/**
	 * ИД типового действия
	 */
	public Integer getTypicalCaseId() {
		return mTypicalCaseId;
	}

	/**
	 * ИД Периода
	 */
	public int getPeriodId() {
		return mPeriodId;
	}

	/**
	 * Номер по порядку
	 */
	public int getSortNum() {
		return mSortNumber;
	}

	/**
	 * Требуется фото
	 */
	public int getNeedPhoto() {
		return mNeedPhoto;
	}

	/**
	 * Требуется GPS
	 */
	public int getNeedGPS() {
		// Returns 0 unless the needGPS constructor or setNeed_GPS supplied a value.
		return mNeedGPS;
	}

	/**
	 * Номер договора
	 */
	public String getAgreementNum() {
		return mAgreementNumber;
	}

	/**
	 * ИД Потребителя
	 */
	public long getConsumerId() {
		return mConsumerId;
	}

	/**
	 * ИД услуги
	 */
	public int getServiceId() {
		return mServiceId;
	}

	/**
	 * Название услуги
	 */
	public String getServiceName() {
		return mServiceName;
	}

	/**
	 * ИД ПУ
	 */
	public long getMeterId() {
		return mMeterId;
	}

	/**
	 * Название Места Установки ПУ
	 */
	public String getMeterSeatName() {
		return mMeterSeatName;
	}

	/**
	 * Коэффициент трансформации по напряжений
	 */
	public Double getVoltageTransCoefValue() {
		// Null for tasks from the two constructors without coefficient arguments, and likewise for
		// the current coefficient below.
		return mVoltageTransCoefValue;
	}

	/**
	 * Коэффициент трансформации по току
	 */
	public Double getCurrentTransCoefValue() {
		return mCurrentTransCoefValue;
	}

	/**
	 * Reflects the readings held when the constructor ran; it is not recomputed on each read.
	 */
	public boolean getIsSendable() {
		return isSendable;
	}

	/**
	 * This is the base full constructor. contrInt goes to the total digit count and rightInt to
	 * the digits after the point. Both transformation coefficients are null and mNeedGPS is 0.
	 * mPointName, mPreviousCheckDateTime and the setter-only fields keep their defaults. The
	 * isSendable update must stay last, after mCheckValue and mPreviousValue are assigned, or it
	 * would see nulls and report false.
	 */
	public Task(int id, String zoneName, Date planCheckDate, String streetName,
			String houseNum, String flatNum, Integer houseTypeId,
			long accountId, String accountName, String meterTypeDesc,
			Double prevVal, Integer turnCount, Double midMonthVal,
			String meterTypeName, String factoryNum, int contrInt,
			int rightInt, Double checkVal, Integer typicalCaseId, int periodId,
			int sortNum, int needPhoto, String agreementNum, long consumerId,
			int serviceId, String serviceName, long meterId, String meterSeatName) {
		super();
		setId(id);
		this.mZoneName = zoneName;
		this.mPlanCheckDate = planCheckDate;
		this.mStreetName = streetName;
		this.mHouseNumber = houseNum;
		this.mFlatNumber = flatNum;
		this.mHouseTypeId = houseTypeId;
		this.mAccountId = accountId;
		this.mAccountName = accountName;
		this.mMeterTypeDescription = meterTypeDesc;
		this.mPreviousValue = prevVal;
		this.mTurnCount = turnCount;
		this.mMiddleMonthValue = midMonthVal;
		this.mMeterTypeName = meterTypeName;
		this.mFactoryNumber = factoryNum;
		this.mLeftDigitCount = contrInt;
		this.mRightDigitCount = rightInt;
		this.mCheckValue = checkVal;
		this.mTypicalCaseId = typicalCaseId;
		this.mPeriodId = periodId;
		this.mSortNumber = sortNum;
		this.mNeedPhoto = needPhoto;
		this.mAgreementNumber = agreementNum;
		this.mConsumerId = consumerId;
		this.mServiceId = serviceId;
		this.mServiceName = serviceName;
		this.mMeterId = meterId;
		this.mMeterSeatName = meterSeatName;
		this.mVoltageTransCoefValue = null;
		this.mCurrentTransCoefValue = null;
		this.mNeedGPS = 0;

		UpdateIsSendableProperty();
	}

	/**
	 * Same as the base constructor, but it also stores the voltage and current transformation
	 * coefficients.
	 */
	public Task(int id, String zoneName, Date planCheckDate, String streetName,
			String houseNum, String flatNum, Integer houseTypeId,
			long accountId, String accountName, String meterTypeDesc,
			Double prevVal, Integer turnCount, Double midMonthVal,
			String meterTypeName, String factoryNum, int contrInt,
			int rightInt, Double checkVal, Integer typicalCaseId, int periodId,
			int sortNum, int needPhoto, String agreementNum, long consumerId,
			int serviceId, String serviceName, long meterId,
			String meterSeatName, Double voltageTransCoefValue,
			Double currentTransCoefValue) {
		super();
		setId(id);
		this.mZoneName = zoneName;
		this.mPlanCheckDate = planCheckDate;
		this.mStreetName = streetName;
		this.mHouseNumber = houseNum;
		this.mFlatNumber = flatNum;
		this.mHouseTypeId = houseTypeId;
		this.mAccountId = accountId;
		this.mAccountName = accountName;
		this.mMeterTypeDescription = meterTypeDesc;
		this.mPreviousValue = prevVal;
		this.mTurnCount = turnCount;
		this.mMiddleMonthValue = midMonthVal;
		this.mMeterTypeName = meterTypeName;
		this.mFactoryNumber = factoryNum;
		this.mLeftDigitCount = contrInt;
		this.mRightDigitCount = rightInt;
		this.mCheckValue = checkVal;
		this.mTypicalCaseId = typicalCaseId;
		this.mPeriodId = periodId;
		this.mSortNumber = sortNum;
		this.mNeedPhoto = needPhoto;
		this.mAgreementNumber = agreementNum;
		this.mConsumerId = consumerId;
		this.mServiceId = serviceId;
		this.mServiceName = serviceName;
		this.mMeterId = meterId;
		this.mMeterSeatName = meterSeatName;
		this.mVoltageTransCoefValue = voltageTransCoefValue;
		this.mCurrentTransCoefValue = currentTransCoefValue;
		this.mNeedGPS = 0;

		UpdateIsSendableProperty();
	}

	/**
	 * Adds needGPS on top of the coefficients; it is the only constructor that takes mNeedGPS from
	 * an argument instead of fixing it at 0.
	 */
	public Task(int id, String zoneName, Date planCheckDate, String streetName,
			String houseNum, String flatNum, Integer houseTypeId,
			long accountId, String accountName, String meterTypeDesc,
			Double prevVal, Integer turnCount, Double midMonthVal,
			String meterTypeName, String factoryNum, int contrInt,
			int rightInt, Double checkVal, Integer typicalCaseId, int periodId,
			int sortNum, int needPhoto, String agreementNum,
			long consumerId, int serviceId, String serviceName, long meterId,
			String meterSeatName, Double voltageTransCoefValue,
			Double currentTransCoefValue, int needGPS) {
		super();
		setId(id);
		this.mZoneName = zoneName;
		this.mPlanCheckDate = planCheckDate;
		this.mStreetName = streetName;
		this.mHouseNumber = houseNum;
		this.mFlatNumber = flatNum;
		this.mHouseTypeId = houseTypeId;
		this.mAccountId = accountId;
		this.mAccountName = accountName;
		this.mMeterTypeDescription = meterTypeDesc;
		this.mPreviousValue = prevVal;
		this.mTurnCount = turnCount;
		this.mMiddleMonthValue = midMonthVal;
		this.mMeterTypeName = meterTypeName;
		this.mFactoryNumber = factoryNum;
		this.mLeftDigitCount = contrInt;
		this.mRightDigitCount = rightInt;
		this.mCheckValue = checkVal;
		this.mTypicalCaseId = typicalCaseId;
		this.mPeriodId = periodId;
		this.mSortNumber = sortNum;
		this.mNeedPhoto = needPhoto;
		this.mNeedGPS = needGPS;
		this.mAgreementNumber = agreementNum;
		this.mConsumerId = consumerId;
		this.mServiceId = serviceId;
		this.mServiceName = serviceName;
		this.mMeterId = meterId;
		this.mMeterSeatName = meterSeatName;
		this.mVoltageTransCoefValue = voltageTransCoefValue;
		this.mCurrentTransCoefValue = currentTransCoefValue;

		UpdateIsSendableProperty();
	}

	/**
	 * Adds the metering point name; mPreviousCheckDateTime stays null.
	 */
	public Task(int id, String zoneName, Date planCheckDate, String streetName,
			String houseNum, String flatNum, Integer houseTypeId,
			long accountId, String accountName, String meterTypeDesc,
			Double prevVal, Integer turnCount, Double midMonthVal,
			String meterTypeName, String factoryNum, int contrInt,
			int rightInt, Double checkVal, Integer typicalCaseId, int periodId,
			int sortNum, int needPhoto, String agreementNum, long consumerId,
			int serviceId, String serviceName, long meterId,
			String meterSeatName, Double voltageTransCoefValue,
			Double currentTransCoefValue, String pointName) {
		super();
		setId(id);
		this.mZoneName = zoneName;
		this.mPlanCheckDate = planCheckDate;
		this.mStreetName = streetName;
		this.mHouseNumber = houseNum;
		this.mFlatNumber = flatNum;
		this.mHouseTypeId = houseTypeId;
		this.mAccountId = accountId;
		this.mAccountName = accountName;
		this.mMeterTypeDescription = meterTypeDesc;
		this.mPreviousValue = prevVal;
		this.mTurnCount = turnCount;
		this.mMiddleMonthValue = midMonthVal;
		this.mMeterTypeName = meterTypeName;
		this.mFactoryNumber = factoryNum;
		this.mLeftDigitCount = contrInt;
		this.mRightDigitCount = rightInt;
		this.mCheckValue = checkVal;
		this.mTypicalCaseId = typicalCaseId;
		this.mPeriodId = periodId;
		this.mSortNumber = sortNum;
		this.mNeedPhoto = needPhoto;
		this.mAgreementNumber = agreementNum;
		this.mConsumerId = consumerId;
		this.mServiceId = serviceId;
		this.mServiceName = serviceName;
		this.mMeterId = meterId;
		this.mMeterSeatName = meterSeatName;
		mVoltageTransCoefValue = voltageTransCoefValue;
		mCurrentTransCoefValue = currentTransCoefValue;
		this.mNeedGPS = 0;
		mPointName = pointName;

		UpdateIsSendableProperty();

	}

	/**
	 * Adds the previous check date, while mPointName stays null. Its signature differs from the
	 * pointName constructor only in the type of the last parameter. A literal null in that
	 * position fits both String and Date, so such a call is ambiguous and needs a cast.
	 */
	public Task(int id, String zoneName, Date planCheckDate, String streetName,
			String houseNum, String flatNum, Integer houseTypeId,
			long accountId, String accountName, String meterTypeDesc,
			Double prevVal, Integer turnCount, Double midMonthVal,
			String meterTypeName, String factoryNum, int contrInt,
			int rightInt, Double checkVal, Integer typicalCaseId, int periodId,
			int sortNum, int needPhoto, String agreementNum, long consumerId,
			int serviceId, String serviceName, long meterId,
			String meterSeatName, Double voltageTransCoefValue,
			Double currentTransCoefValue, Date previousCheckDateTime) {
		super();
		setId(id);
		this.mZoneName = zoneName;
		this.mPlanCheckDate = planCheckDate;
		this.mStreetName = streetName;
		this.mHouseNumber = houseNum;
		this.mFlatNumber = flatNum;
		this.mHouseTypeId = houseTypeId;
		this.mAccountId = accountId;
		this.mAccountName = accountName;
		this.mMeterTypeDescription = meterTypeDesc;
		this.mPreviousValue = prevVal;
		this.mTurnCount = turnCount;
		this.mMiddleMonthValue = midMonthVal;
		this.mMeterTypeName = meterTypeName;
		this.mFactoryNumber = factoryNum;
		this.mLeftDigitCount = contrInt;
		this.mRightDigitCount = rightInt;
		this.mCheckValue = checkVal;
		this.mTypicalCaseId = typicalCaseId;
		this.mPeriodId = periodId;
		this.mSortNumber = sortNum;
		this.mNeedPhoto = needPhoto;
		this.mAgreementNumber = agreementNum;
		this.mConsumerId = consumerId;
		this.mServiceId = serviceId;
		this.mServiceName = serviceName;
		this.mMeterId = meterId;
		this.mMeterSeatName = meterSeatName;
		this.mVoltageTransCoefValue = voltageTransCoefValue;
		this.mCurrentTransCoefValue = currentTransCoefValue;
		this.mPreviousCheckDateTime = previousCheckDateTime;
		this.mNeedGPS = 0;

		UpdateIsSendableProperty();
	}

	/**
	 * This variant has no rightInt argument, so contrInt goes to mPrecision instead of
	 * mLeftDigitCount and mRightDigitCount stays 0. getLeftDigitCount still returns contrInt
	 * through its fallback.
	 */
	public Task(int id, String zoneName, Date planCheckDate, String streetName,
			String houseNum, String flatNum, Integer houseTypeId,
			long accountId, String accountName, String meterTypeDesc,
			Double prevVal, Integer turnCount, Double midMonthVal,
			String meterTypeName, String factoryNum, int contrInt,
			Double checkVal, Integer typicalCaseId, int periodId, int sortNum,
			int needPhoto, String agreementNum, long consumerId, int serviceId,
			String serviceName, long meterId, String meterSeatName) {
		super();
		setId(id);
		this.mZoneName = zoneName;
		this.mPlanCheckDate = planCheckDate;
		this.mStreetName = streetName;
		this.mHouseNumber = houseNum;
		this.mFlatNumber = flatNum;
		this.mHouseTypeId = houseTypeId;
		this.mAccountId = accountId;
		this.mAccountName = accountName;
		this.mMeterTypeDescription = meterTypeDesc;
		this.mPreviousValue = prevVal;
		this.mTurnCount = turnCount;
		this.mMiddleMonthValue = midMonthVal;
		this.mMeterTypeName = meterTypeName;
		this.mFactoryNumber = factoryNum;
		this.mPrecision = contrInt;
		this.mCheckValue = checkVal;
		this.mTypicalCaseId = typicalCaseId;
		this.mPeriodId = periodId;
		this.mSortNumber = sortNum;
		this.mNeedPhoto = needPhoto;
		this.mAgreementNumber = agreementNum;
		this.mConsumerId = consumerId;
		this.mServiceId = serviceId;
		this.mServiceName = serviceName;
		this.mMeterId = meterId;
		this.mMeterSeatName = meterSeatName;
		this.mVoltageTransCoefValue = null;
		this.mCurrentTransCoefValue = null;
		this.mNeedGPS = 0;

		UpdateIsSendableProperty();
	}

	/**
	 * Same precision-based layout as the previous constructor, plus the two transformation
	 * coefficients; needGPS, point name and previous check date keep their defaults.
	 */
	public Task(int id, String zoneName, Date planCheckDate, String streetName,
			String houseNum, String flatNum, Integer houseTypeId,
			long accountId, String accountName, String meterTypeDesc,
			Double prevVal, Integer turnCount, Double midMonthVal,
			String meterTypeName, String factoryNum, int contrInt,
			Double checkVal, Integer typicalCaseId, int periodId, int sortNum,
			int needPhoto, String agreementNum, long consumerId, int serviceId,
			String serviceName, long meterId, String meterSeatName,
			Double voltageTransCoefValue, Double currentTransCoefValue) {
		super();
		setId(id);
		this.mZoneName = zoneName;
		this.mPlanCheckDate = planCheckDate;
		this.mStreetName = streetName;
		this.mHouseNumber = houseNum;
		this.mFlatNumber = flatNum;
		this.mHouseTypeId = houseTypeId;
		this.mAccountId = accountId;
		this.mAccountName = accountName;
		this.mMeterTypeDescription = meterTypeDesc;
		this.mPreviousValue = prevVal;
		this.mTurnCount = turnCount;
		this.mMiddleMonthValue = midMonthVal;
		this.mMeterTypeName = meterTypeName;
		this.mFactoryNumber = factoryNum;
		this.mPrecision = contrInt;
		this.mCheckValue = checkVal;
		this.mTypicalCaseId = typicalCaseId;
		this.mPeriodId = periodId;
		this.mSortNumber = sortNum;
		this.mNeedPhoto = needPhoto;
		this.mAgreementNumber = agreementNum;
		this.mConsumerId = consumerId;
		this.mServiceId = serviceId;
		this.mServiceName = serviceName;
		this.mMeterId = meterId;
		this.mMeterSeatName = meterSeatName;
		this.mVoltageTransCoefValue = voltageTransCoefValue;
		this.mCurrentTransCoefValue = currentTransCoefValue;
		this.mNeedGPS = 0;

		UpdateIsSendableProperty();
	}

}
