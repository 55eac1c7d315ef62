/*
 * Holds one process-wide set of client identity values that are sent as request headers. Each
 * value is filled on first access and then cached.
 */
package com.zaldario.reading.http;

import android.content.Context;
import android.os.Build;

import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

public class YangSession {
	private static YangSession yangSession;
	private String userkey;
	private String userName;
	private String verName="1.1";
	private String model;
	private String Os;
	private String imea;
	private String source="360";
	private Context context;
	
	
	private YangSession(Context context){
		this.context=context;
	}
	
	
	/**
	 * Only the Context from the first call is stored; later calls ignore their argument and return
	 * the same instance.
	 */
	public static YangSession getYangSession(Context context) {
		if(yangSession==null)
			yangSession=new YangSession(context);
		return yangSession;
	}

	public String getSource() {
		return source;
	}
	
	
	/**
	 * @return the os
	 */
	public String getOs() {
		if(Os==null){
			Os=Build.VERSION.RELEASE;
		}
		return Os;
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		if(model==null){
			model=android.os.Build.MODEL;
		}
		return model;
	}

	/**
	 * @return the verName
	 */
	public String getVerName() {
		return verName;
	}


	/**
	 * @return the imea
	 */
	public String getImea() {
		if(imea==null){
			// Looked up once through the stored Context and cached from then on.
			imea=Utils.getImei(context);
		}
		return imea;
	}
	
	public String getUserKey(){
		if(userkey==null){
			UserPreference.ensureIntializePreference(context);
			// The default is not null, so whatever is read is cached, and later changes to the
			// stored preference are not seen by this instance.
			userkey = UserPreference.read("userkey", "");
		}
		return userkey;
	}
	
	public String getUserName(){
		if(userName==null){
			UserPreference.ensureIntializePreference(context);
			userName = UserPreference.read("username", "");
		}
		return userName;
	}
}
