/*
 * Stand-in for the JavaScript app engine's launcher screen, where the engine would load the app's
 * pages; it shows the arguments it was opened with (e.g. wx_arguments), nothing else.
 */
package com.uzmap.pkg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EntranceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("wx_arguments"));
		setContentView(text);
	}
}
