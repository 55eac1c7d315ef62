/*
 * Supplies the connection manager with one fixed per-route connection limit, returned for every
 * route; the no-argument constructor uses 20.
 */
package com.zaldario.reading.http;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class AndhatConnPerRoute implements ConnPerRoute {
	private final int _conPerRoute;

	AndhatConnPerRoute(int conPerRoute) {
		_conPerRoute = conPerRoute;
	}

	AndhatConnPerRoute() {
		this(20);
	}

	@Override
	public int getMaxForRoute(HttpRoute httpRoute) {
		return _conPerRoute;
	}
}
