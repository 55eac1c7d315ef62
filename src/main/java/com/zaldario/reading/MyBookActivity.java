/*
 * Declares an empty Activity subclass with no behavior of its own.
 */
package com.zaldario.reading;

import android.app.Activity;

public class MyBookActivity extends Activity {

}
