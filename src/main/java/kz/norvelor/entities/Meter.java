/*
 * Represents one meter at a flat, with account, agreement, type, typical case, digit layout,
 * transformer coefficients, BLE addressing and a list of check records. Unlike Flat, getId, setId,
 * getName and setName read and write BaseEntity's mId and mName directly, so the flat number stays
 * separate from the name. equals compares these stored ids, and Flat's inherited hashCode also
 * calls the overridden getId. getPrecision derives a precision from the digit counts when no
 * positive one is stored.
 */
package kz.norvelor.entities;

import java.util.Date;
import java.util.List;

import kz.norvelor.entities.vo.MeterType;
import kz.norvelor.entities.vo.TypicalCase;

public class Meter extends Flat {
	private String mAccountId;
	private String mAccountName;
	private String mAccountComments;
	private String mAgreementNumber;
	private Date mPlanCheckDate;
	private TypicalCase mTypicalCase;
	private MeterType mMeterType;
	private String mFactoryNumber;
	/**
	 * mPrecision may be zero or negative, in which case getPrecision derives the value from
	 * mLeftDigitCount and mRightDigitCount.
	 */
	private short mPrecision;
	private short mLeftDigitCount;
	private short mRightDigitCount;
	private String mSeatName;
	private String mPointName;
	private int mUtilityCode;
	private int mTariffCount;
	private int mIsUnmountMeter;
	/**
	 * Defaults to the string "0" rather than null; the setter accepts any string.
	 */
	private String mIs_Bad_Check = "0";

	private List<CheckInfo> mCheckInfoList;

	private Double mVoltageTransformerCoefficient_Value;
	private Double mCurrentTransformerCoefficient_Value;
	private String mTCErrorTP;

	private int mBLEDeviceAddr;
	private String mBLEMacAddr;

	public Meter() {

	}

	public Meter(House house) {
		super(house);
	}

	/**
	 * Writes mName directly instead of using Flat's mapping onto the flat number, so setName and
	 * setFlatNum hold different values on a meter.
	 */
	@Override
	public void setName(String name) {
		mName = name;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setId(Object id) {
		mId = id;
	}

	/**
	 * Returns the stored mId instead of Flat's built house-and-flat string, so Flat's hashCode,
	 * inherited here, hashes this stored id.
	 */
	@Override
	public Object getId() {
		return mId;
	}

	public MeterType getMeterType() {
		return mMeterType;
	}

	public void setMeterType(MeterType meterType) {
		mMeterType = meterType;
	}

	public String getFactoryNumber() {
		return mFactoryNumber;
	}

	public void setFactoryNumber(String factoryNumber) {
		mFactoryNumber = factoryNumber;
	}

	public TypicalCase getTypicalCase() {
		return mTypicalCase;
	}

	public void setTypicalCase(TypicalCase typicalCase) {
		mTypicalCase = typicalCase;
	}

	/**
	 * Uses mPrecision when positive; otherwise it uses left plus right digit count, plus one when
	 * there are right digits. Any result of 3 or less becomes 8. Examples: stored 0, left 5, right
	 * 3 gives 5+3+1=9; stored 0, left 6, right 0 gives 6; stored 0 with both counts 0 gives 8;
	 * stored 2 also gives 8.
	 */
	public short getPrecision() {
		int precision = mPrecision;

		if (precision <= 0)
        {
            precision = mLeftDigitCount + mRightDigitCount;

            if (mRightDigitCount > 0)
            {
                precision++;
            }
        }

		// Applied after both branches, so a small stored precision is replaced too, not only a
		// derived one.
		precision = precision <= 3 ? 8 : precision;

		return (short) precision;
	}

	/**
	 * Returns the stored value as is, without the fallback and minimum that getPrecision applies.
	 */
	public int getPrecisionSingle() {
		return mPrecision;
	}

	public void setPrecision(short precision) {
		mPrecision = precision;
	}

	public Date getPlanCheckDate() {
		return mPlanCheckDate;
	}

	public void setPlanCheckDate(Date planCheckDate) {
		mPlanCheckDate = planCheckDate;
	}

	public String getAccountId() {
		return mAccountId;
	}

	public void setAccountId(String accountId) {
		mAccountId = accountId;
	}

	public String getAccountName() {
		return mAccountName;
	}

	public void setAccountName(String accountName) {
		mAccountName = accountName;
	}

	public String getAgreementNum() {
		return mAgreementNumber;
	}

	public void setAgreementNum(String agreementNum) {
		mAgreementNumber = agreementNum;
	}

    public String getAccountComments() {
        return mAccountComments;
    }

    public void setAccountComments(String accountComments) {
        mAccountComments = accountComments;
    }

	public int getUtilityCode() {
		return mUtilityCode;
	}

	public void setUtilityCode(int utilityCode) {
		mUtilityCode = utilityCode;
	}

	public int getTariffCount() {
		return mTariffCount;
	}

	public void setTariffCount(int tariffCount) {
		mTariffCount = tariffCount;
	}

	@Override
	public boolean equals(Object otherObject) {
		// Two Meter objects are equal when their stored ids are equal; for any other class Flat's
		// equals is used, which still calls this meter's getId.
		if (otherObject.getClass() == Meter.class) {
			return this.getId().equals(((BaseEntity)otherObject).getId());
		} else {
			return super.equals(otherObject);
		}
	}

	public List<CheckInfo> getCheckInfoList() {
		return mCheckInfoList;
	}

	public void setCheckInfoList(List<CheckInfo> checkInfo) {
		mCheckInfoList = checkInfo;
	}

	public String getSeatName() {
		return mSeatName;
	}

	public void setSeatName(String seatname) {
		this.mSeatName = seatname;
	}

	public String getPointname() {
		return mPointName;
	}

	public void setPointName(String pointname) {
		this.mPointName = pointname;
	}

	public short getLeftDigitCount() {
		return mLeftDigitCount;
	}

	public void setLeftDigitCount(short leftDigitCount) {
		this.mLeftDigitCount = leftDigitCount;
	}

	public short getRightDigitCount() {
		return mRightDigitCount;
	}

	public void setRightDigitCount(short rightDigitCount) {
		this.mRightDigitCount = rightDigitCount;
	}

	public Double getVoltageTransCoefValue(){
		return mVoltageTransformerCoefficient_Value;
	}

	public void setVoltageTransCoefValue(Double voltageTransformerCoefficient_Value){
		this.mVoltageTransformerCoefficient_Value = voltageTransformerCoefficient_Value;
	}

	public Double getCurrentTransCoefValue(){
		return mCurrentTransformerCoefficient_Value;
	}

	public void setCurrentTransCoefValue(Double currentTransformerCoefficient_Value){
		this.mCurrentTransformerCoefficient_Value = currentTransformerCoefficient_Value;
	}

	public int getIsUnmountMeter() {
		return mIsUnmountMeter;
	}

	public void setIsUnmountMeter(int isUnmountMeter) {
		this.mIsUnmountMeter = isUnmountMeter;
	}

	public String getIs_Bad_Check() {
		return mIs_Bad_Check;
	}

	public void setIs_Bad_Check(String is_Bad_Check) {
		this.mIs_Bad_Check = is_Bad_Check;
	}

	public String getTCErrorTP() {
		return mTCErrorTP;
	}

	public void setTCErrorTP(String tcErrorTP) {
		this.mTCErrorTP = tcErrorTP;
	}

	public int getBLEDeviceAddr() {
		return mBLEDeviceAddr;
	}

	public void setBLEDeviceAddr(int bleDeviceAddr) {
		this.mBLEDeviceAddr = bleDeviceAddr;
	}

	public String getBLEMacAddr() {
		return mBLEMacAddr;
	}

	public void setBLEMacAddr(String bleMacAddr) {
		this.mBLEMacAddr = bleMacAddr;
	}
}
