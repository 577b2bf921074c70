/*
 * Fetches zone, date and street check-count reports for the current controller and period from a
 * second reporting service and converts the JSON replies into row lists for ReportingRepository.
 * Each method builds the same three form parameters, posts them to webUrl plus a short suffix,
 * throws when the reply is missing or carries a non-null Error, and otherwise turns every Data
 * element into one row. Calls are independent and share only the URL prefix.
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

public class ReportingRepositoryKrek extends ReportingRepository {
    /**
     * Shared prefix of all endpoint names; methods add only a suffix, so webUrl + "TP" posts to
     * the path ending in ChecksByTP. Editing this changes all three endpoints at once.
     */
    private final static String webUrl = "https://region-two.reports.example/Mobile/Report/ChecksBy";

    /**
     * Builds CheckByZoneRow items in server order; an empty Data array returns an empty list.
     */
    @Override
    public List<CheckByZoneRow> getCheckByTpReport(String serviceIds) throws Exception
    {
        List<CheckByZoneRow> result = new ArrayList<>();

        // Parameters come from MyApplication's current controller and period, which must be set
        // before the call; serviceIds passes through as given.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("Controller_ID", String.valueOf(MyApplication.getCurrentController().getControllerId())));
        params.add(new Pair<>("Period_ID", MyApplication.getCurrentPeriod().getId().toString()));
        params.add(new Pair<>("Service_IDs", serviceIds));

        JsonElement jsonResult = SimpleWebRequest.executePostJson(webUrl + "TP", params);
        // A null reply leaves mainJsonObject null; a reply that is JSON but not an object makes
        // getAsJsonObject throw.
        JsonObject mainJsonObject = jsonResult != null ? jsonResult.getAsJsonObject() : null;
        String errorMessage = "";
        Boolean hasError = false;
        // Reached only when nothing came back, and reported with a fixed message.
        if (jsonResult == null || mainJsonObject == null) {
            hasError = true;
            errorMessage = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043a \u043c\u043e\u0431\u0438\u043b\u044c\u043d\u044b\u043c \u0434\u0430\u043d\u043d\u044b\u043c \u0438\u043b\u0438 WI-FI";
        } else {
            // A JSON-null Error is treated as no error; a non-null Error must be an object holding
            // a string Message, used as the exception text.
            if (mainJsonObject.has("Error")
                    && !mainJsonObject.get("Error").isJsonNull()) {
                hasError = true;
                errorMessage = mainJsonObject.get("Error").getAsJsonObject().get("Message").getAsString();
            }
        }

        // Checked before Data is touched, so Error wins even when Data is also present.
        if (hasError) {
            throw new Exception(errorMessage);
        }

        // Data must exist and be an array.
        JsonArray array = mainJsonObject.get("Data").getAsJsonArray();

        for (int i = 0; i < array.size(); i++) {
            JsonObject json = array.get(i).getAsJsonObject();

            CheckByZoneRow checkByZoneRow = new CheckByZoneRow();

            checkByZoneRow.mZoneName = json.get("TP_name").getAsString();
            // Counts must be non-null JSON numbers; a JSON null makes getAsInt throw and the whole
            // report fails.
            checkByZoneRow.mPlanAccountCount = json.get("Plan_Account_Count").getAsInt();
            checkByZoneRow.mPlanCheckCount = json.get("Plan_Check_Count").getAsInt();
            checkByZoneRow.mCheckCount = json.get("Check_Count").getAsInt();
            checkByZoneRow.mTypicalCaseCount = json.get("TypicalCase_Count").getAsInt();


            result.add(checkByZoneRow);
        }

        return result;
    }

    /**
     * Posts to the Date suffix and parses each row's date from text.
     */
    @Override
    public List<CheckByDateRow> getCheckByDateReport(String serviceIds) throws Exception {
        List<CheckByDateRow> result = new ArrayList<>();

        // Created per call so no instance is shared; Locale.US keeps parsing of month and day
        // names independent of the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DateUtil.FORMAT_DATE_SHORT_2_CAPTION,
                Locale.US);

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("Controller_ID", String.valueOf(MyApplication.getCurrentController().getControllerId())));
        params.add(new Pair<>("Period_ID", MyApplication.getCurrentPeriod().getId().toString()));
        params.add(new Pair<>("Service_IDs", serviceIds));

        JsonElement jsonResult = SimpleWebRequest.executePostJson(webUrl + "Date", params);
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

            // The string must match DateUtil.FORMAT_DATE_SHORT_2_CAPTION; a ParseException leaves
            // the method, discarding rows already built.
            checkByDateRow.mDate = dateFormat.parse(json.get("Check_Date_String").getAsString());
            checkByDateRow.mAccountCount = json.get("Account_Count").getAsInt();
            checkByDateRow.mCheckCount = json.get("Check_Count").getAsInt();
            checkByDateRow.mTypicalCaseCount = json.get("TypicalCase_Count").getAsInt();

            result.add(checkByDateRow);
        }

        return result;
    }

    /**
     * Posts to the Street suffix and returns one CheckByStreetRow per Data element.
     */
    @Override
    public List<CheckByStreetRow> getCheckByStreetReport(String serviceIds) throws Exception {
        List<CheckByStreetRow> result = new ArrayList<>();

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("Controller_ID", String.valueOf(MyApplication.getCurrentController().getControllerId())));
        params.add(new Pair<>("Period_ID", MyApplication.getCurrentPeriod().getId().toString()));
        params.add(new Pair<>("Service_IDs", serviceIds));

        JsonElement jsonResult = SimpleWebRequest.executePostJson(webUrl + "Street", params);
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

            // A JSON-null Street_Name becomes an empty string instead of failing; the member must
            // still be present, unlike the counts below, which may not be null.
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
