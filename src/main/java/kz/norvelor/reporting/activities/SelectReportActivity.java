/*
 * Lets the user tick services and choose one of four reports. onCreate fills the services layout
 * with one check box per service from ReportingService. Every box starts ticked and carries its
 * service id as its view id. Each report radio button then starts its report activity with a
 * "serviceIds" extra. getServiceIds builds that extra at click time, so it reflects the boxes as
 * they are ticked at that moment. The view getters look their view up once and cache it, so they
 * only work after setContentView.
 */
package kz.norvelor.reporting.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import kz.norvelor.R;
import kz.norvelor.activities.BaseActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.reporting.ReportingService;

public class SelectReportActivity extends BaseActivity {
    /**
     * Cached container of the service check boxes. onCreate fills it and getServiceIds reads it.
     */
    LinearLayout _linearLayout;
    public LinearLayout getServicesLayout() {
        if (_linearLayout == null) {
            _linearLayout = (LinearLayout) findViewById(R.id.services);
        }
        return _linearLayout;
    }

    /**
     * Joins the view ids of the ticked boxes with commas, then drops the trailing comma. For
     * example, boxes 3 and 7 ticked give "3,7," and then "3,7", and box 5 alone gives "5," and
     * then "5". With nothing ticked the string stays empty and "-1" is returned instead, so the
     * report screens always receive a non-empty value.
     */
    private String getServiceIds() {
        String serviceIds = "";
        for (int i = 0, count = getServicesLayout().getChildCount(); i < count; i++) {
            View v = getServicesLayout().getChildAt(i);
            // Every child is cast to CheckBox, so only check boxes may be put in this layout or
            // the cast throws.
            if (((CheckBox) v).isChecked()) {
                serviceIds += v.getId() + ",";
            }
        }
        if (serviceIds.length() > 1)
            serviceIds = serviceIds.substring(0, serviceIds.length() - 1);
        else
            serviceIds = "-1";
        return serviceIds;
    }

    /**
     * Radio button for the zone report. It starts CheckByZoneReportActivity, and its caption is
     * replaced with the TP text when isTPZone is on.
     */
    RadioButton _checksByTpReport;
    public RadioButton getChecksByTpReport() {
        if (_checksByTpReport == null) {
            _checksByTpReport = (RadioButton) findViewById(R.id.checks_by_tp_report);
        }
        return _checksByTpReport;
    }

    RadioButton _checksByDateReport;
    public RadioButton getChecksByDateReport() {
        if (_checksByDateReport == null) {
            _checksByDateReport = (RadioButton) findViewById(R.id.checks_by_date_report);
        }
        return _checksByDateReport;
    }

    RadioButton _checksByStreetReport;
    public RadioButton getChecksByStreetReport() {
        if (_checksByStreetReport == null) {
            _checksByStreetReport = (RadioButton) findViewById(R.id.checks_by_street_report);
        }
        return _checksByStreetReport;
    }

    RadioButton _notSentChecksReport;
    public RadioButton getNotSentChecksReport() {
        if (_notSentChecksReport == null) {
            _notSentChecksReport = (RadioButton) findViewById(R.id.not_sent_checks_report);
        }
        return _notSentChecksReport;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout serves both themes. In the dark theme, the text of the check boxes and
        // radio buttons is set to white in code below.
        setContentView(R.layout.select_report);

        // SparseArray keeps its keys in ascending order, so the boxes appear sorted by service id.
        SparseArray<String> services = ReportingService.getServices();
        for (int i = 0; i < services.size(); i++) {
            int id = services.keyAt(i);
            String name = services.valueAt(i);
            AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
            if (MyApplication.isThemeDark()) {
                checkBox.setTextColor(Color.WHITE);
                checkBox.setHighlightColor(Color.WHITE);
            }
            // The service id doubles as the view id, which is how getServiceIds later recovers the
            // ids of the ticked boxes.
            checkBox.setId(id);
            checkBox.setText(name);
            // All services start ticked, so a report picked straight away covers every service.
            checkBox.setChecked(true);
            getServicesLayout().addView(checkBox);
        }

        // A fresh intent is built on each click. The extra is computed here rather than in
        // onCreate, so ticks changed after the screen opened are included.
        getChecksByDateReport().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectReportActivity.this,
                        CheckByDateReportActivity.class);
                intent.putExtra("serviceIds", getServiceIds());
                SelectReportActivity.this.startActivity(intent);
            }
        });
        if (MyApplication.isThemeDark())
            getChecksByDateReport().setTextColor(Color.WHITE);

        if (MyApplication.isTPZone()) {
            getChecksByTpReport().setText(getString(R.string.checks_by_tp_report));
        }
        getChecksByTpReport().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectReportActivity.this,
                        CheckByZoneReportActivity.class);
                intent.putExtra("serviceIds", getServiceIds());
                SelectReportActivity.this.startActivity(intent);
            }
        });
        if (MyApplication.isThemeDark())
            getChecksByTpReport().setTextColor(Color.WHITE);

        getChecksByStreetReport().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectReportActivity.this,
                        CheckByStreetReportActivity.class);
                intent.putExtra("serviceIds", getServiceIds());
                SelectReportActivity.this.startActivity(intent);
            }
        });
        if (MyApplication.isThemeDark())
            getChecksByStreetReport().setTextColor(Color.WHITE);

        getNotSentChecksReport().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectReportActivity.this, NotSentChecksReportActivity.class);
                intent.putExtra("serviceIds", getServiceIds());
                SelectReportActivity.this.startActivity(intent);
            }
        });
        if (MyApplication.isThemeDark())
            getNotSentChecksReport().setTextColor(Color.WHITE);
    }
}
