package com.ralvinex.utils;

final class FloatPollRunnable implements Runnable {

    /**
     * Background loop: after a one-time 10 s wait, it asks the handler every 4 s to advance the
     * icon. The handler delivers each message on its own thread. An interrupt (hide, or the
     * collapse icon) ends the loop.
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
                return;
            }
            // Stops requesting frames once the user has touched the icon or a full frame cycle has
            // completed.
            if (owner.autoHideEnabled && !owner.cycleComplete) {
                owner.handler.sendEmptyMessage(900);
            }
            try {
                Thread.sleep(4000L);
            } catch (InterruptedException interruptedexception1) {
                return;
            }
        }

    }

    final FloatView owner;
}
