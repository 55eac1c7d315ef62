/*
 * Robolectric shadow of Activity whose getParent returns the activity's real mParent field, so an
 * activity hosted by a LocalActivityManager sees the group holding it; ShadowChildGroup extends it
 * to give an ActivityGroup the same answer.
 */
package com.zaldario.reading.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host set-up: a child of an ActivityGroup sees its real parent. */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(activity, "mParent");
	}
}
