// Stand-in for the Umeng social SDK (not served).
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
