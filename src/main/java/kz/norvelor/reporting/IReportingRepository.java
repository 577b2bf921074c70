/*
 * Declares what a reporting repository supplies: three counts, three report row lists whose
 * methods may throw, and a map of service ids to names, each taking serviceList as a
 * comma-separated list of Service_IDs.
 */
package kz.norvelor.reporting;

import android.util.SparseArray;

import java.util.List;

import kz.norvelor.reporting.rows.CheckByDateRow;
import kz.norvelor.reporting.rows.CheckByStreetRow;
import kz.norvelor.reporting.rows.CheckByZoneRow;

public interface IReportingRepository {
    int getNotSentCheckCount(String serviceList);

    int getNotSentPhotoCount(String serviceList);

    int getNotSentTypicalCaseCount(String serviceList);

    List<CheckByZoneRow> getCheckByTpReport(String serviceList) throws Exception;

    List<CheckByDateRow> getCheckByDateReport(String serviceList) throws Exception;

    SparseArray<String> getServices();

    List<CheckByStreetRow> getCheckByStreetReport(String serviceList) throws Exception;
}
