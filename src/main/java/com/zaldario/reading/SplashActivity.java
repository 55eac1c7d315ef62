/*
 * Shows a full-screen splash layout, then after DELAY_TIME (2000 ms) opens MainActivity and
 * finishes itself. The delay is posted in onStart and removed in onDestroy, so a splash closed
 * early never launches MainActivity. MobclickAgent is given errors, resumes and pauses.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
    private static int DELAY_TIME = 2000;
    private final Handler mHandler = new Handler();

    private final Runnable mDelay = new Runnable() {
        @Override
        public void run() {
            goHome();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The window feature has to be requested before setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);
        
        MobclickAgent.onError(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mDelay);
    }


    @Override
    protected void onStart() {
        super.onStart();
        mHandler.postDelayed(mDelay, DELAY_TIME);
    }

    private void goHome() {
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }
    
    @Override public void onResume() { 
        super.onResume(); 
        MobclickAgent.onResume(this); 
      } 
   
      @Override public void onPause() { 
        super.onPause(); 
        MobclickAgent.onPause(this); 
      } 
}
