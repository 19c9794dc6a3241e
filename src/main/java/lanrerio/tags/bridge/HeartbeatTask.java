/*
 * Timer task that calls the runner's update check at most once per 86,400,000 ms (24 hours). The
 * time is recorded only on success, so a failed check is logged and retried on the next run.
 */
package lanrerio.tags.bridge;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {
	final AppRunner controller;

	HeartbeatTask(AppRunner controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
        var currentTime = System.currentTimeMillis();
        // at most once a day
        if (currentTime - controller.lastHeartbeat > 86400000L) {
            try {
				controller.checkForUpdate();
                controller.lastHeartbeat = currentTime;
            } catch (Exception ex) {
				controller.logger.info("Heartbeat connect exception: " + ex.getMessage());
			}
        }
	}
}
