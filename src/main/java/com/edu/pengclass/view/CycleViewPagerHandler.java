/*
 * Android Handler that only stores the Context given at construction; it handles no messages.
 */
package com.edu.pengclass.view;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

	/** the context */
	Context context;

	public CycleViewPagerHandler(Context con) {

		this.context = con;
	}
}
