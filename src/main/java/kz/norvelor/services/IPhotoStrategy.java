/*
 * Decides whether a check needs a photo; ChecksVerificationService delegates to it.
 */
package kz.norvelor.services;

import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.vo.TypicalCase;

public interface IPhotoStrategy {
	public boolean needPhoto(CheckInfo checkInfo, TypicalCase mCurrentTypicalCase);
}
