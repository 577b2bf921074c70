/*
 * Overrides getTC_CODE_ERROR_TP to return the fixed code "24".
 */
package kz.norvelor.db.uralsk;

import kz.norvelor.db.TypicalCaseRepository;

public class TypicalCaseRepositoryUralsk extends TypicalCaseRepository {

    @Override
    public String getTC_CODE_ERROR_TP() {
        return "24";
    }
}
