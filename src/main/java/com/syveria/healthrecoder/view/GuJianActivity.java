/*
 * Shows a screen with a back button and a connection-state icon. onCreate inflates the layout,
 * registers with MyApplication and binds the views; each onResume refreshes the icon through
 * CalendarUtils.
 */
package com.syveria.healthrecoder.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.calendar.CalendarUtils;

public class GuJianActivity extends BaseActivity{
	private Button backButton;
	private TextView connStateView;
	
	private void initViews(){
		backButton = (Button) findViewById(R.id.gujian_back);
		connStateView = (TextView) findViewById(R.id.iv_gujian_connstate);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Layout inflation is inside the try, so a failure here is printed and leaves both
			// view fields null.
			setContentView(R.layout.gujian);
			MyApplication.getInstance().addActivity(this);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The state is refreshed first and the icon bound second, both on connStateView as set
			// in initViews.
			CalendarUtils.updateConnectionState(appContext,connStateView);
			CalendarUtils.bindConnectionIcon(appContext,connStateView);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
		
}
