/*
 * A single shared scheduling rule that conflicts only with itself, so the jobs that use it run one
 * at a time.
 */
package com.raltetor.svassist.core.project;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Scheduling rule that lets only one project job run at a time
 */
public class JobMutexRule implements ISchedulingRule {

	private static final JobMutexRule instance = new JobMutexRule();

	public static JobMutexRule getJobMutexRule() {
		return instance;
	}

	@Override
	public boolean contains(ISchedulingRule rule) {
		// Contains only itself, so a job holding it can begin no other nested rule
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this;
	}
}
