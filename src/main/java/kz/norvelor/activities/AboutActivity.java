/*
 * Shows the device identifier, app version and supplier logo. Views are looked up once in onCreate
 * and filled in onStart, so they show the Settings values current each time the screen becomes
 * visible. For three provider codes the logo is hidden; for every other code the logo comes from
 * the factory selected by that code.
 */
package kz.norvelor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.factories.XFactories;

public class AboutActivity extends BaseActivity {

	private TextView mDeviceId;
	private TextView mAppVersion;
	private ImageView mLogoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		mDeviceId = (TextView) this.findViewById(R.id.device_id);
		mAppVersion = (TextView) this.findViewById(R.id.app_version);
		mLogoId = (ImageView) this.findViewById(R.id.logo_id);
	}

	@Override
	public void onStart(){
		super.onStart();
		mDeviceId.setText(Settings.DEVICE_ID);
		mAppVersion.setText(StartActivity.getAppVersion());

		if (Settings.PROVIDER.equals("krek")||Settings.PROVIDER.equals("krek_test")||Settings.PROVIDER.equals("aktobe")) {
			mLogoId.setVisibility(View.GONE);
		}else {
			mLogoId.setImageResource(XFactories.GetFactory(Settings.PROVIDER).getLogoResourceId());
		}
	}

}
