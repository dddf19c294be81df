/*
 * Timer task that starts a new test load, which does nothing while another load is still running.
 */
package com.galvera.Galvera.communication.abtest;

import java.util.TimerTask;

final class TestsRetryTask extends TimerTask {
    final TestsLoadListener listener;

    TestsRetryTask(TestsLoadListener testsLoadListener) {
        this.listener = testsLoadListener;
    }

    @Override
    public final void run() {
        AbTestManager.loadTests();
    }
}
