package lanrerio.tags.bridge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lanrerio.paths.VolumeRoots;
import lanrerio.util.Callback;

/**
 * Watches the mounted volumes and calls back (on its own thread) when they change.
 */
class UiScheduler {
	private static UiScheduler instance = null;

	private final List<Callback<List<Path>>> listeners = new ArrayList<>();
	private List<Path> roots = listRoots();

	static synchronized UiScheduler instance() {
		if (instance == null) {
			instance = new UiScheduler();
			new Timer("volume watcher", true).schedule(new TimerTask() {
				@Override
				public void run() {
					instance.checkRoots();
				}
			}, 3_000, 3_000);
		}
		return instance;
	}

	synchronized void addListener(Callback<List<Path>> listener) {
		listeners.add(listener);
	}

	private void checkRoots() {
		var current = listRoots();
		List<Callback<List<Path>>> toCall;
		synchronized (this) {
			if (current.equals(roots)) return;
			roots = current;
			toCall = new ArrayList<>(listeners);
		}
		for (var listener : toCall) {
			listener.call(current);
		}
	}

	private static List<Path> listRoots() {
		var list = new ArrayList<Path>();
		VolumeRoots.roots().forEach(list::add);
		return list;
	}
}
