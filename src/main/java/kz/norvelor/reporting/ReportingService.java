/*
 * Static entry points that pass each reporting call to a repository and return its result
 * unchanged. The three report methods and getServices look up the object registered in
 * MyApplication.Registry under the key IReportingRepository, so one must be registered there
 * before they are called. The three not-sent counts instead construct a new ReportingRepository on
 * every call and do not use the registry.
 */
package kz.norvelor.reporting;

import android.util.SparseArray;

import java.util.List;

import kz.norvelor.core.MyApplication;
import kz.norvelor.reporting.rows.CheckByDateRow;
import kz.norvelor.reporting.rows.CheckByStreetRow;
import kz.norvelor.reporting.rows.CheckByZoneRow;

public class ReportingService {
    static public List<CheckByStreetRow> getCheckByStreetReport(String serviceList) throws Exception {
        // The cast needs the registered object to implement IReportingRepository; the lookup is
        // repeated on each call, so a replaced registry entry takes effect on the next one.
        IReportingRepository repo = (IReportingRepository) MyApplication.Registry.get("IReportingRepository");
        return repo.getCheckByStreetReport(serviceList);
    }

    static public List<CheckByZoneRow> getCheckByTpReport(String serviceList) throws Exception {
        IReportingRepository repo = (IReportingRepository) MyApplication.Registry.get("IReportingRepository");
        return repo.getCheckByTpReport(serviceList);
    }

    static public List<CheckByDateRow> getCheckByDateReport(String serviceList) throws Exception {
        IReportingRepository repo = (IReportingRepository) MyApplication.Registry.get("IReportingRepository");
        return repo.getCheckByDateReport(serviceList);
    }

    static public SparseArray<String> getServices() {
        IReportingRepository repo = (IReportingRepository) MyApplication.Registry.get("IReportingRepository");
        return repo.getServices();
    }

    static public int getNotSentCheckCount(String serviceList) {
        ReportingRepository repo = new ReportingRepository();
        return repo.getNotSentCheckCount(serviceList);
    }

    static public int getNotSentPhotoCount(String serviceList) {
        ReportingRepository repo = new ReportingRepository();
        return repo.getNotSentPhotoCount(serviceList);
    }

    static public int getNotSentTypicalCaseCount(String serviceList) {
        ReportingRepository repo = new ReportingRepository();
        return repo.getNotSentTypicalCaseCount(serviceList);
    }
}
