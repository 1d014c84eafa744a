/*
 * Runs NoOpJob once on a Quartz scheduler and checks the JobInfo built from the execution context:
 * scheduler id, job name, group and combined name. A global job listener captures the info on the
 * scheduler's worker thread. It hands the info to the test thread through a one-slot queue that
 * the test polls with a timeout.
 */
package com.fenrilin.common.job;

import static org.junit.Assert.*;

import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.listeners.JobListenerSupport;
import org.quartz.impl.StdSchedulerFactory;

public class NoOpJobTest {

    @Test
    public void schedulerRunsTheJobAndJobInfoDescribesIt() throws Exception {
        Properties props = new Properties();
        props.setProperty("org.quartz.scheduler.instanceName", "TestScheduler");
        props.setProperty("org.quartz.scheduler.instanceId", "node1");
        props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        // One worker thread is enough for the single job.
        props.setProperty("org.quartz.threadPool.threadCount", "1");
        // Stops the scheduler from making an update check over the network when it starts.
        props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        Scheduler scheduler = new StdSchedulerFactory(props).getScheduler();
        final BlockingQueue<JobInfo> infos = new ArrayBlockingQueue<JobInfo>(1);
        scheduler.addGlobalJobListener(new JobListenerSupport() {
            public String getName() {
                return "test";
            }

            @Override
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
                // Only a run without an exception is recorded, so a failing job shows up as the
                // poll timing out.
                if (e == null) {
                    infos.offer(JobInfo.getJobInfo(context));
                }
            }
        });
        scheduler.start();
        try {
            // The trigger has no repeat settings, so it fires once, right away.
            scheduler.scheduleJob(new JobDetail("noop", "maintenance", NoOpJob.class), new SimpleTrigger("now", "maintenance"));
            JobInfo info = infos.poll(10, TimeUnit.SECONDS);
            assertNotNull(info);
            // The id joins instance name and instance id with a hyphen; further down, the full
            // name is group, dot, job name.
            assertEquals("TestScheduler-node1", info.getSchedulerId());
            assertEquals("noop", info.getJobName());
            assertEquals("maintenance", info.getJobGroupName());
            assertEquals("maintenance.noop", info.getJobFullName());
        } finally {
            // true makes shutdown wait for running jobs to finish before it returns.
            scheduler.shutdown(true);
        }
    }
}
