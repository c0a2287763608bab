package cn.talbenor.framework.monitor;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * A Monitor as an application registers it: a component under cn.talbenor. The profile keeps it
 * out of the tests that run without one.
 */
@Component
@Profile("appMonitor")
public class AppMonitor implements Monitor {

	public static int calls;

	@Override
	public void monitor() {
		calls++;
	}
}
