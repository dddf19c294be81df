/*
 * Timer task that reposts the conversion for its listener's test id through AbTestManager, with a
 * new ConversionResponseListener for each attempt.
 */
package com.galvera.Galvera.communication.abtest;

import java.util.TimerTask;

final class ConversionRetryTask extends TimerTask {
    final ConversionResponseListener conversion;

    ConversionRetryTask(ConversionResponseListener conversionResponseListener) {
        this.conversion = conversionResponseListener;
    }

    @Override
    public final void run() {
        AbTestManager.retryConversion(this.conversion.testId);
    }
}
