package com.fenrilin.common.job;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A sample, do nothing job.
 * @see AbstractJob
 */
public class NoOpJob extends AbstractJob {

	/** Diagnostic logger. */
	private static final Logger log = LoggerFactory.getLogger(NoOpJob.class);
	
	/**
	 * Does nothing.
	 */
	@Override
	protected void executeJob(JobExecutionContext context) throws JobExecutionException {
	}

}
