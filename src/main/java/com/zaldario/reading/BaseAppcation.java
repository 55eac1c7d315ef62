/*
 * Application-wide store of int flags and a list of activities that screens read and write through
 * getters and setters. onCreate initialises YangSession with the application once at startup. The
 * flags hold no logic here; for example, the detail screen sets wantread, readed and promotion to
 * 1 after a successful action.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.Application;

import com.zaldario.reading.http.YangSession;

import java.util.ArrayList;
import java.util.List;

public class BaseAppcation extends Application{
	private int search;
	private int collect;
	/**
	 * Created lazily by addActivity, so getActivitys returns null until the first add; the same
	 * activity can be added more than once.
	 */
	private List<Activity> activitys;
	private int login;
	
	private int wantread;
	private int readed;
	private int promotion;
	public void onCreate(){
		super.onCreate();
		YangSession.getYangSession(this);
	}
	
	public int getSearch() {
		return search;
	}

	public void setSearch(int search) {
		this.search = search;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}
	
	public void addActivity(Activity act){
		if(activitys == null){
			activitys = new ArrayList<Activity>();
		}
		activitys.add(act);
	}
	
	public List<Activity> getActivitys(){
		return activitys;
	}

	public int getLogin() {
		return login;
	}

	public void setLogin(int login) {
		this.login = login;
	}

	public int getWantread() {
		return wantread;
	}

	public void setWantread(int wantread) {
		this.wantread = wantread;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public int getPromotion() {
		return promotion;
	}

	public void setPromotion(int promotion) {
		this.promotion = promotion;
	}
	
	
	
}
