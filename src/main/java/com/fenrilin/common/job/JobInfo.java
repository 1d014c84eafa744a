package com.fenrilin.common.job;

import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduled Job information.
 */
public class JobInfo {

	/** Diagnostic logger. */
	private static final Logger log = LoggerFactory.getLogger(JobInfo.class);

	/** Scheduler ID. */
	private String schedulerId;

	/** Job group name. */
	private String jobGroupName;

	/** Job name. */
	private String jobName;

	/** Job full name and group. */
	private String jobFullName;

	/**
	 * Contructor.
	 * @param jobFullName
	 */
	private JobInfo(String schedulerId, String jobName, String jobGroupName, String jobFullName) {
		// Instances are built only through getJobInfo, and all fields are set once here.
		super();
		this.schedulerId = schedulerId;
		this.jobGroupName = jobGroupName;
		this.jobName = jobName;
		this.jobFullName = jobFullName;
	}

	/**
	 * Create a new instance from Quartz Job context.
	 */
	public static JobInfo getJobInfo(final JobExecutionContext context) {
		// Falls back to "n/a" so a scheduler lookup failure still yields a usable instance instead
		// of aborting the job.
		String schedulerId = "n/a";
		try {
			// Name plus instance ID, e.g. "MyScheduler-host1" style, distinguishes nodes of a
			// clustered scheduler that share the same name.
			schedulerId = context.getScheduler().getSchedulerName() + '-' + context.getScheduler().getSchedulerInstanceId();
		}
		catch (SchedulerException e) {
			if (log.isErrorEnabled()){
				log.error("Error obtaining scheduler instance ID.", e);
			}
		}
		// Job detail names are read outside the try block, so only the scheduler lookup is guarded
		// here.
		return new JobInfo(schedulerId, 
				context.getJobDetail().getName(),
				context.getJobDetail().getGroup(),
				context.getJobDetail().getFullName());
	}

	/**
	 * Accessor method.
	 *
	 * @return Returns the schedulerId.
	 */
	public String getSchedulerId() {
		return this.schedulerId;
	}
	
	/**
	 * Accessor method.
	 *
	 * @return Returns the jobGroupName.
	 */
	public String getJobGroupName() {
		return this.jobGroupName;
	}

	/**
	 * Accessor method.
	 *
	 * @return Returns the jobName.
	 */
	public String getJobName() {
		return this.jobName;
	}

	/**
	 * Accessor method.
	 *
	 * @return Returns the jobFullName.
	 */
	public String getJobFullName() {
		return this.jobFullName;
	}

}
