/*
 * Fetches the three check reports required by the ReportingRepository contract, each from an
 * endpoint formed by appending an action name to one base URL. Each method posts the current
 * controller id, the current period id and the caller's service ids. A null reply throws with the
 * localized no-connection string resource, and a non-null Error throws with the server's
 * Error.Message. Otherwise each Data element is mapped to one row, in array order. Only the street
 * report guards a field against JSON null: a null street name becomes empty.
 */
package kz.norvelor.reporting.Energoservis;

import androidx.core.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kz.norvelor.R;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.reporting.ReportingRepository;
import kz.norvelor.reporting.rows.CheckByDateRow;
import kz.norvelor.reporting.rows.CheckByStreetRow;
import kz.norvelor.reporting.rows.CheckByZoneRow;
import kz.norvelor.services.request.SimpleWebRequest;

public class ReportingRepositoryEnergoservis extends ReportingRepository {
    /**
     * Base path for every report call. The action name (ChecksByTP, ChecksByDate or
     * ChecksByStreet) is concatenated directly, so the trailing slash must stay.
     */
    private final static String webUrl = "https://metering.example/Metering/Report/";

    /**
     * Returns one CheckByZoneRow per Data element, taking the zone name from TP_name and four
     * integer counts from the row object.
     */
    @Override
    public List<CheckByZoneRow> getCheckByTpReport(String services) throws Exception {
        List<CheckByZoneRow> result = new ArrayList<>();

        JsonElement resObject = null;
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("Controller_ID", String.valueOf(MyApplication.getCurrentController().getControllerId())));
        params.add(new Pair<>("Period_ID", MyApplication.getCurrentPeriod().getId().toString()));
        params.add(new Pair<>("Service_IDs",  services));

        resObject = SimpleWebRequest.executePostJson(webUrl + "ChecksByTP", params);
        // The null check comes first so that objRes below can be used without further checks. The
        // message is looked up from string resources through the application instance when the
        // exception is thrown.
        if (resObject == null) {
            throw new Exception(MyApplication.getInstance().getString(R.string.no_connection));
        }
        JsonObject objRes = resObject.getAsJsonObject();
        Boolean isError = false;
        String errorMessage = "";
        // A present but JSON-null Error counts as success. Only an Error object fails the call,
        // with its Message as the exception text.
        if (objRes.has("Error"))
        {
            if (!objRes.get("Error").isJsonNull())
            {
                isError = true;
                JsonObject error = objRes.get("Error").getAsJsonObject();
                errorMessage = error.get("Message").getAsString();
            }
        }
        if (isError) {
            throw new Exception(errorMessage);
        } else {
            // Data must be an array, and an empty array gives an empty list. Each count must be a
            // non-null JSON number, or getAsInt throws and the whole report fails.
            JsonArray dataArray = objRes.get("Data").getAsJsonArray();
            for (int i = 0; i < dataArray.size(); i++) {
                JsonObject objRow = dataArray.get(i).getAsJsonObject();
                CheckByZoneRow row = new CheckByZoneRow();
                row.mZoneName = objRow.get("TP_name").getAsString();
                row.mPlanAccountCount = objRow.get("Plan_Account_Count").getAsInt();
                row.mPlanCheckCount = objRow.get("Plan_Check_Count").getAsInt();
                row.mCheckCount = objRow.get("Check_Count").getAsInt();
                row.mTypicalCaseCount = objRow.get("TypicalCase_Count").getAsInt();
                result.add(row);
            }
        }

        return result;
    }

    /**
     * Same flow as the TP report with the ChecksByDate action. Dates are parsed with a Locale.US
     * formatter created on each call, so the device locale does not change how server strings are
     * read.
     */
    @Override
    public List<CheckByDateRow> getCheckByDateReport(String services) throws Exception {
        List<CheckByDateRow> result = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.FORMAT_DATE_SHORT_2_CAPTION, Locale.US);
        JsonElement resObject = null;

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("Controller_ID", String.valueOf(MyApplication.getCurrentController().getControllerId())));
        params.add(new Pair<>("Period_ID", MyApplication.getCurrentPeriod().getId().toString()));
        params.add(new Pair<>("Service_IDs",  services));

        resObject = SimpleWebRequest.executePostJson(webUrl + "ChecksByDate", params);
        if (resObject == null) {
            throw new Exception(MyApplication.getInstance().getString(R.string.no_connection));
        }

        JsonObject objRes = resObject.getAsJsonObject();
        Boolean isError = false;
        String errorMessage = "";
        if (objRes.has("Error"))
        {
            if (!objRes.get("Error").isJsonNull())
            {
                isError = true;
                JsonObject error = objRes.get("Error").getAsJsonObject();
                errorMessage = error.get("Message").getAsString();
            }
        }
        if (isError) {
            throw new Exception(errorMessage);
        } else {
            JsonArray dataArray = objRes.get("Data").getAsJsonArray();
            for (int i = 0; i < dataArray.size(); i++) {
                JsonObject objRow = dataArray.get(i).getAsJsonObject();
                CheckByDateRow row = new CheckByDateRow();
                // A string that does not match DateUtil.FORMAT_DATE_SHORT_2_CAPTION throws
                // ParseException out of the method, dropping the rows already parsed.
                row.mDate = sdf.parse(objRow.get("Check_Date_String").getAsString());
                row.mAccountCount = objRow.get("Account_Count").getAsInt();
                row.mCheckCount = objRow.get("Check_Count").getAsInt();
                row.mTypicalCaseCount = objRow.get("TypicalCase_Count").getAsInt();
                result.add(row);
            }
        }

        return result;
    }

    /**
     * Same flow with the ChecksByStreet action, producing one CheckByStreetRow per Data element
     * with plan, check and typical-case counts.
     */
    @Override
    public List<CheckByStreetRow> getCheckByStreetReport(String services) throws Exception {
        List<CheckByStreetRow> result = new ArrayList<>();

        JsonElement resObject = null;

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("Controller_ID", String.valueOf(MyApplication.getCurrentController().getControllerId())));
        params.add(new Pair<>("Period_ID", MyApplication.getCurrentPeriod().getId().toString()));
        params.add(new Pair<>("Service_IDs",  services));

        resObject = SimpleWebRequest.executePostJson(webUrl + "ChecksByStreet", params);
        if (resObject == null) {
            throw new Exception(MyApplication.getInstance().getString(R.string.no_connection));
        }

        JsonObject objRes = resObject.getAsJsonObject();
        Boolean isError = false;
        String errorMessage = "";
        if (objRes.has("Error"))
        {
            if (!objRes.get("Error").isJsonNull())
            {
                isError = true;
                JsonObject error = objRes.get("Error").getAsJsonObject();
                errorMessage = error.get("Message").getAsString();
            }
        }
        if (isError) {
            throw new Exception(errorMessage);
        } else {
            JsonArray dataArray = objRes.get("Data").getAsJsonArray();
            for (int i = 0; i < dataArray.size(); i++) {
                JsonObject objRow = dataArray.get(i).getAsJsonObject();
                CheckByStreetRow row = new CheckByStreetRow();
                // A JSON null Street_Name becomes an empty string, so a row such as
                // {"Street_Name": null, ...} still yields a CheckByStreetRow. A missing key makes
                // get return null and throws a NullPointerException.
                row.mStreetName = objRow.get("Street_Name").isJsonNull() ? "" : objRow.get("Street_Name").getAsString();
                row.mPlanAccountCount = objRow.get("Plan_Account_Count").getAsInt();
                row.mPlanCheckCount = objRow.get("Plan_Check_Count").getAsInt();
                row.mCheckCount = objRow.get("Check_Count").getAsInt();
                row.mTypicalCaseCount = objRow.get("TypicalCase_Count").getAsInt();
                result.add(row);
            }
        }

        return result;
    }
}
