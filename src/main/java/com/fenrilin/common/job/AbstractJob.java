package com.fenrilin.common.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the library's Quartz jobs: execute runs executeJob and logs the job's run.
 */
public abstract class AbstractJob implements Job {

	private static final Logger log = LoggerFactory.getLogger(AbstractJob.class);

	/**
	 * Final, so subclasses cannot skip the logging; they implement executeJob instead.
	 */
	@Override
	public final void execute(JobExecutionContext context) throws JobExecutionException {
		// The check skips the name lookup when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug("Executing job: {}", context.getJobDetail().getFullName());
		}
		// Exceptions reach Quartz unchanged.
		executeJob(context);
	}

	protected abstract void executeJob(JobExecutionContext context) throws JobExecutionException;

}
