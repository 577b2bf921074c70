/*
 * Fetches three check-count reports from a remote reporting service over HTTP POST and maps each
 * JSON reply into typed row lists for the ReportingRepository contract. Each method takes the same
 * path: build controller, period and service-ID form parameters from the application's current
 * state, post them to one endpoint under webUrl, turn a missing reply or a non-null Error member
 * into a thrown Exception, then convert each Data element into one row. No state is kept between
 * calls; only the base URL is shared.
 */
package kz.norvelor.reporting.KREK;

import androidx.core.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.reporting.ReportingRepository;
import kz.norvelor.reporting.rows.CheckByDateRow;
import kz.norvelor.reporting.rows.CheckByStreetRow;
import kz.norvelor.reporting.rows.CheckByZoneRow;
import kz.norvelor.services.request.SimpleWebRequest;

public class ReportingRepositoryAktobe extends ReportingRepository {
    /**
     * Base address; each method appends a full endpoint name such as ChecksByTP, so this value
     * must keep its trailing slash.
     */
    private final static String webUrl = "https://region-one.reports.example/Mobile/Report/";

    /**
     * Returns one CheckByZoneRow per Data element, in the order the server sent them; an empty
     * Data array gives an empty list rather than an error.
     */
    @Override
    public List<CheckByZoneRow> getCheckByTpReport(String serviceIds) throws Exception
    {
        List<CheckByZoneRow> result = new ArrayList<>();

        // Controller and period are read from MyApplication at call time, so both must already be
        // set; serviceIds is sent unchanged.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("Controller_ID", String.valueOf(MyApplication.getCurrentController().getControllerId())));
        params.add(new Pair<>("Period_ID", MyApplication.getCurrentPeriod().getId().toString()));
        params.add(new Pair<>("Service_IDs", serviceIds));

        JsonElement jsonResult = SimpleWebRequest.executePostJson(webUrl + "ChecksByTP", params);
        // A null reply means no JSON came back; getAsJsonObject throws if the body is JSON but not
        // an object.
        JsonObject mainJsonObject = jsonResult != null ? jsonResult.getAsJsonObject() : null;
        String errorMessage = "";
        Boolean hasError = false;
        // mainJsonObject is null exactly when jsonResult is, so only a missing reply reaches this
        // branch and gets the fixed message.
        if (jsonResult == null || mainJsonObject == null) {
            hasError = true;
            errorMessage = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043a \u043c\u043e\u0431\u0438\u043b\u044c\u043d\u044b\u043c \u0434\u0430\u043d\u043d\u044b\u043c \u0438\u043b\u0438 WI-FI";
        } else {
            // An Error member that is present but JSON null counts as success; a non-null one must
            // be an object with a string Message, which becomes the exception text.
            if (mainJsonObject.has("Error")
                    && !mainJsonObject.get("Error").isJsonNull()) {
                hasError = true;
                errorMessage = mainJsonObject.get("Error").getAsJsonObject().get("Message").getAsString();
            }
        }

        // Errors are raised before Data is read, so a reply carrying both Error and Data still
        // fails.
        if (hasError) {
            throw new Exception(errorMessage);
        }

        // Data must be present and be an array.
        JsonArray array = mainJsonObject.get("Data").getAsJsonArray();

        for (int i = 0; i < array.size(); i++) {
            JsonObject json = array.get(i).getAsJsonObject();

            CheckByZoneRow checkByZoneRow = new CheckByZoneRow();

            checkByZoneRow.mZoneName = json.get("TP_name").getAsString();
            // Each count must be a non-null JSON number; getAsInt throws on JSON null, which
            // aborts the whole report instead of skipping the row.
            checkByZoneRow.mPlanAccountCount = json.get("Plan_Account_Count").getAsInt();
            checkByZoneRow.mPlanCheckCount = json.get("Plan_Check_Count").getAsInt();
            checkByZoneRow.mCheckCount = json.get("Check_Count").getAsInt();
            checkByZoneRow.mTypicalCaseCount = json.get("TypicalCase_Count").getAsInt();

            result.add(checkByZoneRow);
        }

        return result;
    }

    /**
     * Same request and error handling as the zone report, posted to ChecksByDate, with each row's
     * date parsed from text.
     */
    @Override
    public List<CheckByDateRow> getCheckByDateReport(String serviceIds) throws Exception {
        List<CheckByDateRow> result = new ArrayList<>();

        // A new formatter per call keeps instances unshared; Locale.US fixes month and day names
        // so parsing does not depend on the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DateUtil.FORMAT_DATE_SHORT_2_CAPTION,
                Locale.US);

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("Controller_ID", String.valueOf(MyApplication.getCurrentController().getControllerId())));
        params.add(new Pair<>("Period_ID", MyApplication.getCurrentPeriod().getId().toString()));
        params.add(new Pair<>("Service_IDs", serviceIds));

        JsonElement jsonResult = SimpleWebRequest.executePostJson(webUrl + "ChecksByDate", params);
        JsonObject mainJsonObject = jsonResult != null ? jsonResult.getAsJsonObject() : null;
        String errorMessage = "";
        Boolean hasError = false;
        if (jsonResult == null || mainJsonObject == null) {
            hasError = true;
            errorMessage = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043a \u043c\u043e\u0431\u0438\u043b\u044c\u043d\u044b\u043c \u0434\u0430\u043d\u043d\u044b\u043c \u0438\u043b\u0438 WI-FI";
        } else {
            if (mainJsonObject.has("Error")
                    && !mainJsonObject.get("Error").isJsonNull()) {
                hasError = true;
                errorMessage = mainJsonObject.get("Error").getAsJsonObject().get("Message").getAsString();
            }
        }

        if (hasError) {
            throw new Exception(errorMessage);
        }

        JsonArray array = mainJsonObject.get("Data").getAsJsonArray();

        for (int i = 0; i < array.size(); i++) {
            JsonObject json = array.get(i).getAsJsonObject();

            CheckByDateRow checkByDateRow = new CheckByDateRow();

            // Check_Date_String must match DateUtil.FORMAT_DATE_SHORT_2_CAPTION; a ParseException
            // leaves the method and no partial list is returned.
            checkByDateRow.mDate = dateFormat.parse(json.get("Check_Date_String").getAsString());
            checkByDateRow.mAccountCount = json.get("Account_Count").getAsInt();
            checkByDateRow.mCheckCount = json.get("Check_Count").getAsInt();
            checkByDateRow.mTypicalCaseCount = json.get("TypicalCase_Count").getAsInt();

            result.add(checkByDateRow);
        }

        return result;
    }

    /**
     * Same flow posted to ChecksByStreet, yielding one CheckByStreetRow per Data element.
     */
    @Override
    public List<CheckByStreetRow> getCheckByStreetReport(String serviceIds) throws Exception {
        List<CheckByStreetRow> result = new ArrayList<>();

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("Controller_ID", String.valueOf(MyApplication.getCurrentController().getControllerId())));
        params.add(new Pair<>("Period_ID", MyApplication.getCurrentPeriod().getId().toString()));
        params.add(new Pair<>("Service_IDs", serviceIds));

        JsonElement jsonResult = SimpleWebRequest.executePostJson(webUrl + "ChecksByStreet", params);
        JsonObject mainJsonObject = jsonResult != null ? jsonResult.getAsJsonObject() : null;
        String errorMessage = "";
        Boolean hasError = false;
        if (jsonResult == null || mainJsonObject == null) {
            hasError = true;
            errorMessage = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043a \u043c\u043e\u0431\u0438\u043b\u044c\u043d\u044b\u043c \u0434\u0430\u043d\u043d\u044b\u043c \u0438\u043b\u0438 WI-FI";
        } else {
            if (mainJsonObject.has("Error")
                    && !mainJsonObject.get("Error").isJsonNull()) {
                hasError = true;
                errorMessage = mainJsonObject.get("Error").getAsJsonObject().get("Message").getAsString();
            }
        }

        if (hasError) {
            throw new Exception(errorMessage);
        }

        JsonArray array = mainJsonObject.get("Data").getAsJsonArray();

        for (int i = 0; i < array.size(); i++) {
            JsonObject json = array.get(i).getAsJsonObject();

            CheckByStreetRow checkByStreetRow = new CheckByStreetRow();

            // Street_Name is the only field that tolerates JSON null, mapped to an empty string;
            // the member itself must still exist.
            checkByStreetRow.mStreetName = json.get("Street_Name").isJsonNull() ? "" : json.get("Street_Name").getAsString();
            checkByStreetRow.mPlanAccountCount = json.get("Plan_Account_Count").getAsInt();
            checkByStreetRow.mPlanCheckCount = json.get("Plan_Check_Count").getAsInt();
            checkByStreetRow.mCheckCount = json.get("Check_Count").getAsInt();
            checkByStreetRow.mTypicalCaseCount = json.get("TypicalCase_Count").getAsInt();

            result.add(checkByStreetRow);
        }

        return result;
    }
}
