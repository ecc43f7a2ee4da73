/*
 * Shows the device's current position and hands it back to the calling screen. The view is a text
 * line and an OK button. After location permission is granted, locate() takes the newest
 * last-known fix from the enabled providers and subscribes to updates. Each fix goes through
 * onLocationChanged, which stores it in location, redraws the text and starts an AddressTask. That
 * task reverse-geocodes the fix in the background and fills address. The OK button returns
 * latitude, longitude and address with RESULT_OK. Updates are removed in onDestroy.
 */
package com.lordelia.shqzyfw.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordelia.shqzyfw.android.ui.BaseActivity;

import java.util.List;
import java.util.Locale;

/**
 * 获取当前位置：返回latitude、longitude、address
 */
public class BaiDuMapActivity extends BaseActivity implements LocationListener {

	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it,
	 * so any permission result is handled as this request.
	 */
	private static final int REQUEST_LOCATION = 1;

	private LocationManager locationManager;
	private TextView positionView;
	/**
	 * Latest fix, null until the first one arrives; the OK button refuses to return a result while
	 * it is null.
	 */
	private Location location;
	/**
	 * Starts as an empty string, so the text shows an empty address until a lookup succeeds; a
	 * failed lookup keeps the previous address.
	 */
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("当前位置");
		// Converts 16 dp to pixels, e.g. density 2.0 gives 32 px of padding on each side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		positionView = new TextView(this);
		positionView.setText("正在定位，请稍候……");
		layout.addView(positionView);
		Button okButton = new Button(this);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (location == null) {
					Toast.makeText(BaiDuMapActivity.this, "未能获取当前位置", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("latitude", location.getLatitude());
				data.putExtra("longitude", location.getLongitude());
				// Can still be the empty string if no geocoding result has arrived yet.
				data.putExtra("address", address);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(okButton);
		setContentView(layout);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// With fine location already granted, locating starts at once; otherwise both permissions
		// are requested and locating continues from onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locate();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first entry, fine location, is checked, so granting coarse location alone is
		// handled as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			locate();
		} else {
			positionView.setText("没有定位权限");
		}
	}

	/**
	 * 取各定位方式中最新的已知位置，并监听新的位置
	 */
	private void locate() {
		try {
			Location best = null;
			// Only enabled providers are listed; the fix with the largest getTime wins, e.g. a
			// network fix with time 1000 beats a GPS fix with time 900.
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
				// Every 5000 ms with no minimum distance, so each fix is delivered even if the
				// device has not moved; this activity is the listener until onDestroy.
				locationManager.requestLocationUpdates(provider, 5000, 0, this);
			}
			if (best != null) {
				// Feeds the best cached fix through the normal path so the screen shows a position
				// before the first live update.
				onLocationChanged(best);
			}
		} catch (SecurityException e) {
			// Thrown when permission is missing at call time; the screen then shows the same
			// message as a refused request.
			positionView.setText("没有定位权限");
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		location = loc;
		showPosition();
		// Each fix starts its own lookup, so whichever task finishes last sets address.
		new AddressTask().execute(loc);
	}

	private void showPosition() {
		// Reads location, so it must only run after a fix has been stored.
		positionView.setText("纬度：" + location.getLatitude() + "\n经度：" + location.getLongitude() + "\n地址：" + address);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(this);
	}

	/**
	 * 根据经纬度查询地址
	 */
	private class AddressTask extends AsyncTask<Location, Void, String> {

		@Override
		protected String doInBackground(Location... params) {
			try {
				// Asks for at most one address, in the Chinese locale; this can block on the
				// network, so it runs in doInBackground.
				List<Address> list = new Geocoder(BaiDuMapActivity.this, Locale.CHINA).getFromLocation(params[0].getLatitude(),
						params[0].getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					StringBuilder sb = new StringBuilder();
					// getMaxAddressLineIndex is an index, hence <=; the lines are joined with no
					// separator.
					for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
						sb.append(a.getAddressLine(i));
					}
					return sb.toString();
				}
			} catch (Exception e) {
				// Any failure, such as no network, is only printed, and null is returned.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result leaves the previous address on screen and in the returned data.
			if (result != null) {
				address = result;
				showPosition();
			}
		}
	}
}
