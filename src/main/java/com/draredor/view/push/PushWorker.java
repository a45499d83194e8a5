package com.draredor.view.push;

import com.draredor.annotation.PushTarget;
import com.draredor.view.AdapterWorker;
import com.draredor.view.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.context.WebApplicationContext;

/**
 * Every second, calls each enabled @PushTarget method of PushFactory, which sends new events and
 * data server up/down changes to the browsers in users.
 */
public class PushWorker implements Runnable {

	/**
	 * Browsers with an open push socket, put and removed by PushHandler under PushUser.hashCode().
	 */
	public static final Map<Integer, PushUser> users = new ConcurrentHashMap<Integer, PushUser>();

	private WebApplicationContext context;

	public PushWorker(WebApplicationContext context) {
		this.context = context;
	}

	@Override
	public void run() {
		PushFactory factory = new PushFactory(context);
		AdapterWorker adapterWorker = AdapterWorker.create(context);

		List<Method> targets = new ArrayList<Method>();
		for (Method m : PushFactory.class.getMethods()) {
			PushTarget target = m.getAnnotation(PushTarget.class);
			if (target != null && target.enabled()) {
				targets.add(m);
			}
		}

		while (!Thread.currentThread().isInterrupted()) {
			// A failing target is logged and the others still run.
			for (Method m : targets) {
				try {
					m.invoke(factory, adapterWorker);
				} catch (InvocationTargetException e) {
					LogUtil.error(e.getCause());
				} catch (Exception e) {
					LogUtil.error(e);
				}
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
