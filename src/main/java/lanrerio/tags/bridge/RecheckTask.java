/*
 * Timer callback that posts to the UI and retries the rescan, or clears rescanning if the database
 * has meanwhile closed.
 */
package lanrerio.tags.bridge;

import java.util.TimerTask;

class RecheckTask extends TimerTask {
	final LicenseCoordinator owner;

	RecheckTask(LicenseCoordinator owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.ui.post(() -> {
			if (!owner.tagSession.isDatabaseOpen()) {
				owner.rescanning = false;
				return;
			}
			owner.rescanDrives();
		});
	}
}
