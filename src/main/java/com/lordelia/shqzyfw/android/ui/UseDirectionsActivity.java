/*
 * Displays the usage instructions screen by inflating a fixed layout, with no input handling or
 * network calls of its own.
 */
package com.lordelia.shqzyfw.android.ui;

import android.os.Bundle;

import com.lordelia.shqzyfw.android.R;

/**
 * 使用说明页
 */
public class UseDirectionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_direction);
	}
}
