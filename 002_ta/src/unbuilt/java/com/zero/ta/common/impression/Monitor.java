package com.zero.ta.common.impression;

/**
 * Lazily creates one process-wide monitor, always a PollingMonitor, with double-checked locking;
 * start and end are left to that subclass.
 */
public abstract class Monitor {

    private static Monitor instance;

    public static Monitor getInstance(){
        if (instance == null){
            synchronized (Monitor.class){
                if (instance == null){
                    instance = new PollingMonitor();
                }
            }
        }
        return instance;
    }

    abstract protected void start();

    abstract protected void end();

}
