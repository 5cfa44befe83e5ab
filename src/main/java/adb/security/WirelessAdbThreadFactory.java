/*
 * Creates named daemon threads for wireless ADB work: mode 0 names them for pairing, and any other
 * mode names them for settings.
 */
package adb.security;

import java.util.concurrent.ThreadFactory;

import ru.jalvatra.tapk.installer2.impl.wirelessadb.WirelessAdbPairingService;

public final class WirelessAdbThreadFactory implements ThreadFactory {

    public final int mode;

	public WirelessAdbThreadFactory(int mode) {
		this.mode = mode;
	}

	@Override
	public final Thread newThread(Runnable runnable) {
        switch (this.mode) {
            case 0:
                Thread thread = new Thread(runnable, "WirelessAdb pairing");
                // As daemon threads, they do not keep the process's JVM from exiting.
                thread.setDaemon(true);
                return thread;
            default:
                Thread thread2 = new Thread(runnable, "WirelessAdb settings");
                thread2.setDaemon(true);
                return thread2;
        }
	}
}
