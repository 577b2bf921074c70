/*
 * Groups the checks run while a meter reading is entered: whether the planned check date has
 * arrived, whether a value is still required, whether a photo is needed (delegated to the injected
 * strategy), whether the value jumps too far above the monthly average, and whether it fits the
 * meter's digit layout. The date and format checks read the current meter from MyApplication, so
 * one must be selected first.
 */
package kz.norvelor.services;

import java.math.BigDecimal;
import java.util.Hashtable;

import kz.norvelor.Settings;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;

public class ChecksVerificationService {
	
	private final IPhotoStrategy mPhotoStrategy;
	
	public ChecksVerificationService(IPhotoStrategy photoStrategy){
		mPhotoStrategy = photoStrategy;
	}
	
	public boolean isValidDate()
	{
		return DateUtil.beforeOrEquals(MyApplication.getCurrentMeter().getPlanCheckDate(), DateUtil.now());
	}
	
	public boolean needChecks(Hashtable<String, Double> meterValues, TypicalCase typicalCase)
	{
		return typicalCase.needCheckValue() && meterValues.size() == 0;
	}
	
	public boolean needPhoto(CheckInfo checkInfo, TypicalCase mCurrentTypicalCase){
		return mPhotoStrategy.needPhoto(checkInfo, mCurrentTypicalCase);
	}
	
	public boolean areGreaterThanMiddleMonthMult(Double value, CheckInfo checkInfo)
	{
		// Flags only when the increase over the previous value exceeds the monthly average times
		// the multiplier, e.g. average 100 with a multiplier of 3 flags increases above 300; null
		// input or a non-positive average never flags.
		return (checkInfo != null && value != null
				&& value - checkInfo.prevValue > checkInfo.middleMonthValue * Settings.MIDDLE_MONTH_VALUE_MULTIPLIER 
				&& checkInfo.middleMonthValue > 0);
	}
	
	public boolean valueNotInPrecisionFormat(Double measureValue) {
		// stripTrailingZeros and toPlainString give the shortest plain decimal, e.g. 120.50
		// becomes "120.5" and 1200.0 becomes "1200", so digits are counted as written.
		String wholeString = BigDecimal.valueOf(measureValue).stripTrailingZeros().toPlainString();
		String wholeNumber;
		String fraction;
		
		if (wholeString.contains(".")) {
			String[] parts = wholeString.split("\\.");
			wholeNumber = parts[0];
			fraction = parts[1];
			
			if(fraction.equals("0")) {
				fraction = "";
			}
		} else {
			wholeNumber = wholeString;
			fraction = "";
		}
		
		// With a single precision set, integer and fraction digits are bounded together; otherwise
		// each side has its own limit, where zero means unchecked. Example: left 5, right 2 and
		// value 123.456 fails on three fraction digits.
		if (MyApplication.getCurrentMeter().getPrecisionSingle() > 0) {
			if (wholeNumber.length() + fraction.length() > MyApplication.getCurrentMeter().getPrecision()) {
				return true;
			}
		} else {
			if ((MyApplication.getCurrentMeter().getLeftDigitCount() != 0
					&& wholeNumber.length() > MyApplication.getCurrentMeter().getLeftDigitCount())
					|| MyApplication.getCurrentMeter().getRightDigitCount() != 0
					&& fraction.length() > MyApplication.getCurrentMeter().getRightDigitCount()) {

				return true;
			}
		}
		
		return false;
	}
}
