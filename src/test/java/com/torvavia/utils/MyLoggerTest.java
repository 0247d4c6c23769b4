package com.torvavia.utils;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The log lines that every screen writes through MyLogger. */
@RunWith(RobolectricTestRunner.class)
public class MyLoggerTest {

	@Test
	public void logsFromBelowAFrameWithoutASourceFile() {
		// a proxy's frame has no source file, as generated code's frames have none
		Runnable reply = (Runnable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Runnable.class },
				(proxy, method, args) -> {
					MyLogger.e("categoryListListener", " returnString={}");
					return null;
				});
		reply.run();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(MyLogger.tag);
		// The caller's name and the message are joined by " - ", and "{}" is kept as written
		// rather than filled in.
		assertEquals("categoryListListener -  returnString={}", logs.get(logs.size() - 1).msg);
	}
}
