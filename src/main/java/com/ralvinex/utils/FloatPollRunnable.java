package com.ralvinex.utils;

final class FloatPollRunnable implements Runnable {

    /**
     * Background loop: after a one-time 10 s wait, it asks the handler every 4 s to advance the
     * icon. The handler delivers each message on its own thread.
     */
    private FloatPollRunnable(FloatView floatview) {
        owner = floatview;
    }

    FloatPollRunnable(FloatView floatview, byte byte0) {
        this(floatview);
    }

    @Override
    public final void run() {
        while (true) {
            try {
                if (!owner.initialDelayPassed) {
                    Thread.sleep(10000L);
                    owner.initialDelayPassed = true;
                }
            } catch (InterruptedException interruptedexception) {
            }
            // Stops requesting frames once the user has touched the icon or a full frame cycle has
            // completed. The loop itself never exits.
            if (owner.autoHideEnabled && !owner.cycleComplete) {
                owner.handler.sendEmptyMessage(900);
            }
            try {
                Thread.sleep(4000L);
            } catch (InterruptedException interruptedexception1) {
            }
        }

    }

    final FloatView owner;
}
