/*
 * When the web application starts, looks up the Spring web context and its taskExecutor bean. It
 * submits the connection update task and four workers to that executor, then starts the domain
 * instance info cache and the peak date calculation. contextDestroyed is empty, so this listener
 * stops none of what it started.
 */
package com.draredor.view.listener;

import com.draredor.view.cache.DomainStateWorker;
import com.draredor.view.cache.ViewServerCacheManager;
import com.draredor.view.cache.XViewWorker;
import com.draredor.view.core.DataServerConnectionManager;
import com.draredor.view.job.JobWorker;
import com.draredor.view.push.PushWorker;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.core.task.TaskExecutor;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ContextStartListener implements ServletContextListener {

	private TaskExecutor executor = null;
	private WebApplicationContext webApplicationContext = null;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();
		// This throws IllegalStateException when no root Spring context exists, so Spring's
		// context listener must initialize before this one.
		webApplicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		// The bean must be named taskExecutor and be a TaskExecutor, otherwise startup fails with
		// an exception here.
		executor = (TaskExecutor) webApplicationContext.getBean("taskExecutor");

		// The executor's configuration decides whether these tasks run concurrently. Each worker
		// constructed below is given the Spring context.
		executor.execute(DataServerConnectionManager.UPDATE_TASK);
		executor.execute(new PushWorker(webApplicationContext));
		executor.execute(new XViewWorker(webApplicationContext));
		executor.execute(new DomainStateWorker(webApplicationContext));
		executor.execute(new JobWorker(webApplicationContext));

		ViewServerCacheManager viewServerCacheManager = ViewServerCacheManager.getViewServerCacheManager(webApplicationContext);
		viewServerCacheManager.startDomainInstanceInfoCache();
		viewServerCacheManager.startPeakDateCalculate();

    }

	@Override
	public void contextDestroyed(ServletContextEvent event) {

	}
}
