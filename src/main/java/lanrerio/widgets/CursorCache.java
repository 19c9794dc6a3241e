/*
 * Keeps one SWT cursor per cursor-type constant for a single device and creates each cursor on
 * first request.
 */
package lanrerio.widgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Display;

public class CursorCache {
	
	private static Device device = null;
	private static Map<Integer, Cursor> cursors;

	/**
	 * Switching device disposes every cursor created so far and starts an empty map, so cursors
	 * handed out earlier can no longer be used.
	 */
	public static void setDevice(Device device) {
		CursorCache.device = device;
		
		if (cursors != null) {
			cursors.values().forEach(c -> c.dispose());
		}

		cursors = new HashMap<Integer, Cursor>();
	}
	
	/**
	 * A first call made without setDevice binds the cache to the default display.
	 */
	public static Cursor getCursor(int swtCursorType) {
		if (device == null) {
			setDevice(Display.getDefault());	
		}
		
		Cursor cursor = cursors.get(swtCursorType);
		
		if (cursor == null) {
			cursor = new Cursor(device, swtCursorType);
			cursors.put(swtCursorType, cursor);
		}
		
		return cursor;
	}

}
