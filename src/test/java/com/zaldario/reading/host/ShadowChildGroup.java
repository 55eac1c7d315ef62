package com.zaldario.reading.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host set-up: an ActivityGroup that is itself a child (MyBooksActivity in MainActivity) sees its parent too. */
@Implements(ActivityGroup.class)
public class ShadowChildGroup extends ShadowChildActivity {
}
