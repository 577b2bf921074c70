/*
 * Holds one photo-sending task's data: task, account, agreement number, meter type description,
 * coordinates and an integer folder-load value, each read and written through its getter and
 * setter. The task id also serves as the entity's generic id, so getId and setId work on the same
 * field as getTaskId and setTaskId.
 */
package kz.norvelor.entities;

public class SendItemPhoto extends BaseEntity {
    private int mTaskId;
    private int mAccountId;
    private String mAgreementNumber;
    private String mMeterTypeDescription;
    private Double mLatitude;
    private Double mLongitude;
    private int mIsFolderLoad;

    public int getIsFolderLoad() {
        return mIsFolderLoad;
    }

    public void setIsFolderLoad(int isFolderLoad) {
        mIsFolderLoad = isFolderLoad;
    }

    @Override
    public Object getId() {
        // Returns the task id boxed as an Integer.
        return getTaskId();
    }

    @Override
    public void setId(Object id) {
        // Parses the id's string form as an int, so Integer 42 and the string "42" both set task
        // id 42; non-numeric text throws NumberFormatException.
        setTaskId(Integer.parseInt(id.toString()));
    }

    public String getMeterTypeDesc() {
        return mMeterTypeDescription;
    }

    public void setMeterTypeDesc(String mMeterTypeDesc) {
        this.mMeterTypeDescription = mMeterTypeDesc;
    }

    public String getAgreementNum() {
        return mAgreementNumber;
    }

    public void setAgreementNum(String mAgreementNum) {
        this.mAgreementNumber = mAgreementNum;
    }

    public int getAccountId() {
        return mAccountId;
    }

    public void setAccountId(int mAccountId) {
        this.mAccountId = mAccountId;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int mTaskId) {
        this.mTaskId = mTaskId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

}
