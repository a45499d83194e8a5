/*
 * Checks that OpenAPIInterceptor.preHandle returns true only when the request's remote address
 * matches one of the IPAddrPattern entries in the static ConfigValue setting. With the setting
 * null, every address passes. The @After method resets the shared static, so the two tests do not
 * depend on their order.
 */
package com.draredor.view.web.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draredor.view.config.ConfigValue;
import com.draredor.view.util.IPAddrPattern;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The OpenAPI lets in only the client addresses that match a pattern of openapi_permission_ip.
 */
public class OpenAPIInterceptorTest {

	@After
	public void clearSetting() {
		// Without this reset, the patterns set by one test would stay in the static field and turn
		// the other test's no-setting case into a refusal.
		ConfigValue.openapi_permission_ip_pattern_array = null;
	}

	@Test
	public void letsInOnlyAddressesThatMatchAPattern() {
		ConfigValue.openapi_permission_ip_pattern_array = new IPAddrPattern[] { new IPAddrPattern("10.0.0.5"), new IPAddrPattern("192.168.*") };

		assertTrue(allowed("10.0.0.5"));
		assertTrue(allowed("192.168.3.4"));
		// A longer address that starts with the exact pattern is refused, so an exact pattern must
		// match the whole address, not just a prefix.
		assertFalse(allowed("10.0.0.50"));
		assertFalse(allowed("192.169.3.4"));

		MockHttpServletResponse response = new MockHttpServletResponse();
		// The boolean alone does not show the status, so a refused request is also checked for 403
		// on the response.
		new OpenAPIInterceptor().preHandle(request("10.0.0.6"), response, null);
		assertEquals(403, response.getStatus());
	}

	@Test
	public void withoutTheSettingEveryAddressIsLetIn() {
		assertTrue(allowed("172.16.0.1"));
	}

	private boolean allowed(String ip) {
		return new OpenAPIInterceptor().preHandle(request(ip), new MockHttpServletResponse(), null);
	}

	private MockHttpServletRequest request(String ip) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/realtime");
		request.setRemoteAddr(ip);
		return request;
	}
}
