package cn.cylatra.alive.library.config;

/**
 * Told of the keep-alive service's life and of the screen going off and on.
 */
public interface KeepLiveService {
    /**
     * Called from LocalService's screen receiver: screenOff after the status timer stops, screenOn
     * before it restarts.
     */
    void screenOff();

    void screenOn();

    /** The service has started. */
    void startWorking();

    /** The guard service is bound. */
    void onWorkingConnected();

    /** Sent every sendStatusScreenOnTime seconds while the screen is on, when asked for. */
    void onWorking();

    /** The service has stopped. */
    void onStop();
}
