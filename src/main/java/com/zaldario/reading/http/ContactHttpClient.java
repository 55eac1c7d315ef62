/*
 * Sends form-encoded POST or GET requests through a client and transport built on first use, and
 * keeps the last response text in reciveData. Parameters accumulate through addParam and are
 * reused by every later request until dispose clears them. sendPost first tries a cache file on
 * the SD card named from the key and goes to the network only when read returns an empty string,
 * which setIsRefresh(true) forces. GET results are not cached. dispose shuts down the connection
 * manager and drops all state, so the next send builds a new client.
 */
package com.zaldario.reading.http;

import android.util.Log;

import com.zaldario.reading.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class ContactHttpClient {
	

	private HttpClient mHttpClient;
	public HttpTransport mHttpTransport;
	private String key;
	private String reciveData;
	private boolean isRefresh;
	
	public void setKey(String key){
		this.key=key;
	}
	
	public void setIsRefresh(boolean isrefresh){
		this.isRefresh=isrefresh;
	}
	
	private List<NameValuePair> params;

	/**
	 * @return the params
	 */
	public List<NameValuePair> getParams() {
		return params;
	}
	
	public void addParam(String name,String value){
		if(params==null)
			InitCommonParams();
		params.add(new BasicNameValuePair(name, value));
	}

	public void sendPost(String url, boolean proxy) throws Exception  {
		if (mHttpClient == null)
			mHttpClient = HttpClientFactory.newInstance(120*1000);
		if (mHttpTransport == null)
			mHttpTransport = new HttpTransport(mHttpClient);
		getData(url, proxy);
	}
	
	
	public void sendGet(String url, boolean proxy) throws Exception  {
		if (mHttpClient == null)
			mHttpClient = HttpClientFactory.newInstance(120*1000);
		if (mHttpTransport == null)
			mHttpTransport = new HttpTransport(mHttpClient);
		reciveData = mHttpTransport.get(proxy, url, params);
	}

	
	private void getData(String url, boolean proxy)
			throws ClientProtocolException, IOException {
		// read returns "" when refreshing, with no SD card, an empty key, a missing file or a read
		// error, so each of these falls through to the network.
		String tempReceive = read(key);
		if (!tempReceive.equals("")) {
			reciveData = tempReceive;
		} else {
			tempReceive = mHttpTransport.post(proxy, url, params);
			// A body shorter than three characters makes substring throw
			// StringIndexOutOfBoundsException.
			reciveData = tempReceive.substring(3);// 去掉响应开头的三个字符
			Log.v("message", reciveData);
			// A cache hit is not written again; only fresh network data is saved, and only when a
			// key is set.
			if (key != null && !key.equals("")) {
				save(key, reciveData);
			}
		}
	}

	/**
	 * 初始化通用参数
	 */
	private void InitCommonParams() {
		if (params == null)
			params = new ArrayList<NameValuePair>();
	}
	public void setReciveData(String value){
		this.reciveData =  value;
	}
	
	public String getReciveData() {
		return reciveData;
	}

	/**
	 * 回收资源
	 */
	public void dispose() {
		if (mHttpClient != null)
			mHttpClient.getConnectionManager().shutdown();
		mHttpClient = null;
		mHttpTransport = null;
		params = null;
		reciveData = null;
	}

	public boolean save(String key, String value) {
		boolean flag=false;
		// Without an SD card nothing is written and false is returned; any exception is printed
		// and also yields false.
		if (Utils.hasSDCard()) {
			try {
				String path = getCachePath(key);
				File f = new File(path);
				if (!f.getParentFile().exists()) {
					// mkdir creates only the last directory level, so the folder above the cache
					// directory must already exist.
					f.getParentFile().mkdir();
				}
				FileOutputStream fout = new FileOutputStream(f);
				byte[] bytes = value.getBytes();
				fout.write(bytes);
				fout.close();
				flag=true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	public String read(String key) {
		String res = "";
		if(isRefresh)
			return res;
		if(!Utils.hasSDCard()){
			return res;
		}
		if (key == null || key.equals("")) {
			return res;
		}
		try {
			String path = getCachePath(key);
			File urlFile = new File(path);
			if (!urlFile.exists()) {
				return res;
			}
			FileInputStream in = new FileInputStream(urlFile);
			// available() is taken as the whole file size, and the file is read into that buffer
			// with a single read call.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			res = EncodingUtils.getString(buffer, "UTF_8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 获取缓存文件路径
	 */
	private String getCachePath(String key) {
		// The file name is whatever Utils.md5 returns for the key, placed under the fixed cache
		// directory.
		String suffix = Utils.md5(key);
		String path = "/sdcard/zaldario/cache/";
		path= path+suffix;
		return path;
	}
	
	/**
	 * Removes the cached file for key if present, so the next sendPost with that key goes to the
	 * network.
	 */
	public void delect(String key){
		String path = getCachePath(key);
		File urlFile = new File(path);
		if(urlFile.exists())
			urlFile.delete();
	}
	
}
