/*
 * One node of a lightweight component tree painted onto a single SWT Control. The root wraps the
 * control: it paints the tree on Paint events, takes the control's size on Resize, and installs
 * native listeners on demand whenever any node adds a handler. Native events are wrapped as
 * MouseEvent, passed to the root's dispatchEvent, routed down by CompositeComponent, and end in
 * fireEvent, which runs the handlers registered for the type. Redraw requests climb the parent
 * chain to the root control. Press and drag state is kept on the root; focus is a flag set along
 * the chain from a component to the root.
 */
package lanrerio.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A lightweight component that is painted onto an SWT control
 * and receives the events routed from it.
 */
public class UiComponent {

    /**
     * Set only on a root; null for children.
     */
    private Control control = null;

    /**
     * Null for a root and after dispose.
     */
    private CompositeComponent parent;

    private Point size = new Point(0, 0);

    private boolean visible = true;
    private boolean enabled = true;

    /**
     * At most one native listener per event type, installed on the root's control.
     */
    private Map<Integer, Listener> listeners = new HashMap<>();

    /**
     * Handlers per event type, run in the order they were added.
     */
    private Map<Integer, List<EventHandler>> handlers = new HashMap<>();

    /**
     * Maintained only on the root by its native listeners: a move while pressed sets dragging, and
     * the release reports it.
     */
    private boolean mouseDown = false;
    private boolean dragging = false;

    /**
     * Root-control coordinates, cleared on MouseExit and replayed by refreshMouseMove.
     */
    private Point lastMouse = null; // this persists between events

    private Attachment payload = null;

    private String className;

    private boolean focusRequested = false;

    /**
     * The parent must be non-null; addChild puts this at offset (0,0).
     */
    public UiComponent(CompositeComponent parent) {
        this.parent = parent;
        parent.addChild(this);
        initClassName();
    }

    /**
     * A root takes paint and resize events from the control immediately; mouse and key listeners
     * wait for addHandler.
     */
    public UiComponent(Control control) {
        this.control = control;
        registerListeners();
        initClassName();
    }

    private void registerListeners() {
        control.addListener(SWT.Paint, event -> paint(event.gc));
        control.addListener(SWT.Resize, event -> {
            // After a resize, updating and replaying the pointer position lets hover follow
            // whatever is now under a still pointer.
            setSize(control.getSize());
            refreshMouseMove();
        });
    }

    /**
     * Defaults to the runtime class's full name until setClassName replaces it.
     */
    private void initClassName() {
        setClassName(getClass().getName());
    }

    /**
     * Removes this from its parent's list, offset map and hover slot; calling it again does
     * nothing because parent is then null.
     */
    public void dispose() {
        if (parent != null) {
            parent.removeChild(this);
        }
        parent = null;
    }

    public CompositeComponent getParent() {
        return parent;
    }

    public UiComponent getRoot() {
        UiComponent root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    public Control getRootControl() {
        return getRoot().control;
    }

    /**
     * Adds each offset up to the ancestor: this at (5,5) in A and A at (10,0) in the root map
     * (1,1) to (16,6). Reaching the top without meeting the ancestor throws, including when the
     * ancestor is this.
     */
    public Point translateToAncestor(UiComponent ancestor, Point point) {
        UiComponent child = this;
        while (true) {
            CompositeComponent parent = child.getParent();
            if (parent == null) {
                throw new IllegalArgumentException("Not parent");
            }
            Point offset = parent.getChildOffset(child);
            point = new Point(point.x + offset.x, point.y + offset.y);
            if (parent == ancestor) {
                break;
            } else {
                child = parent;
            }
        }
        return point;
    }

    /**
     * A root returns the point unchanged, since translateToAncestor would throw for it.
     */
    public Point toRootPoint(Point point) {
        UiComponent rootComp = this.getRoot();
        if (this == rootComp) {
            return point;
        }
        return this.translateToAncestor(rootComp, point);
    }

    /**
     * Stores the Point as given and triggers no redraw or update.
     */
    public void setSize(Point size) {
        this.size = size;
    }

    public Point getSize() {
        return size;
    }

    /**
     * Takes effect on the next paint and hit test; no redraw is requested here.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public Point getPreferredSize(int wHint, int hHint) {
        return null;
    }


    /**
     * Updates the component tree and replays the last known mouse
     * position as a mouse move event.
     */
    public void refreshMouseMove() {
        // The tree is updated first so the replayed move is hit-tested against current sizes and
        // offsets.
        updateTree();
        // lastMouse is set only on the root, so elsewhere this just runs updateTree.
        if (lastMouse != null) {
            MouseEvent e = new MouseEvent();
            e.type = SWT.MouseMove;
            e.setPosition(lastMouse);
            dispatchEvent(e);
        }
    }

    /**
     * Leaf behaviour; CompositeComponent overrides it to recurse into children.
     */
    protected void updateTree() {
        onUpdate();
    }

    protected void onUpdate() {
    }

    protected void paint(GC gc) {
        paintContent(gc);
    }

    protected void paintContent(GC gc) {
        // override this...
    }


    /**
     * Covers the component's own area from its origin.
     */
    public void redrawAll() {
        redrawArea(new Rectangle(0, 0, size.x, size.y));
    }

    /**
     * Climbs the parent chain, adding offsets, until the root control redraws; a component with
     * neither parent nor control ignores the request.
     */
    public void redrawArea(Rectangle rectangle) {
        if (parent != null) {
            parent.redrawChildArea(this, rectangle);
        } else if (control != null) {
            control.redraw(rectangle.x, rectangle.y, rectangle.width, rectangle.height, false);
        }
    }

    public void dispatchEvent(MouseEvent e) {
        fireEvent(e);
    }

    public void fireEvent(MouseEvent e) {
        // clone just in case
        MouseEvent replicatedEvent = new MouseEvent(e);

        // handlers of MenuDetect receive display coordinates
        if (e.type == SWT.MenuDetect) {

            System.out.println("this = " + this);
            System.out.println("getRootComp() = " + getRoot());

            // Position relative to this component goes to root coordinates, then to display
            // coordinates: with this at (10,20) in the root and the control at (100,200) on the
            // display, (5,5) becomes (115,225).
            Point mousePosition = e.getPosition();

            Point rootPoint = this.toRootPoint(mousePosition);

            Control rootControl = getRootControl();

            Point screenPoint = rootControl.getDisplay().map(rootControl, null, rootPoint);

            replicatedEvent.setPosition(screenPoint);
        }

        // Types with no handlers are dropped, and every handler shares the one copy.
        List<EventHandler> list = handlers.get(e.type);
        if (list != null) {
            list.forEach(handler -> {
                handler.handleEvent(replicatedEvent);
            });
        }
    }

    public void addHandler(int type, EventHandler handler) {
        // The native listener is installed on the current root before the handler is stored; types
        // outside ensureListening's list get no listener and fire only when dispatched by code.
        ensureListening(type);

        List<EventHandler> list = handlers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(type, list);
        }
        list.add(handler);
    }

    private void ensureListening(int type) {
        if (
                type == SWT.MouseEnter ||
                        type == SWT.MouseDown ||
                        type == SWT.MouseUp ||
                        type == SWT.MouseMove ||
                        type == SWT.MouseExit ||
                        type == SWT.MouseDoubleClick ||
                        type == SWT.MenuDetect ||
                        type == SWT.KeyDown ||
                        type == SWT.KeyUp
        ) {
            // native listeners are installed on the root control only
            UiComponent root = this.getRoot();

            if (type == SWT.MouseEnter || type == SWT.MouseMove || type == SWT.MouseExit) {

                // hover tracking depends on all of these, so they are installed together
                root.registerListener(SWT.MouseEnter);
                // Press and release drive mouseDown and dragging, which decide whether moves count
                // as drags.
                root.registerListener(SWT.MouseDown);
                root.registerListener(SWT.MouseUp);
                root.registerListener(SWT.MouseMove);
                root.registerListener(SWT.MouseExit);
            } else {
                root.registerListener(type);
            }


        }
    }


    /**
     * Does nothing when the type is already installed; only a root calls this, so the lambdas
     * update the root's state and control is non-null.
     */
    private void registerListener(int type) {
        if (listeners.containsKey(type)) {
            return;
        }

        Listener l = null;

        if (type == SWT.MouseDown) {
            l = (org.eclipse.swt.widgets.Event e) -> {
                MouseEvent mouseEvent = new MouseEvent(e);
                // Only the left button starts drag tracking; other buttons are dispatched without
                // changing that state.
                if (mouseEvent.button == 1) {
                    mouseDown = true;
                    dragging = false;
                }
                dispatchEvent(mouseEvent);
            };

        } else if (type == SWT.MouseUp) {
            l = (org.eclipse.swt.widgets.Event e) -> {
                MouseEvent mouseEvent = new MouseEvent(e);
                // Any release ends the press; a press, move and release gives a MouseUp with drag
                // true.
                mouseDown = false;
                mouseEvent.drag = dragging;
                dispatchEvent(mouseEvent);
            };
        } else if (type == SWT.MouseMove) {
            l = (org.eclipse.swt.widgets.Event e) -> {
                MouseEvent mouseEvent = new MouseEvent(e);

                // Recorded during drags too, so refreshMouseMove can replay the latest position.
                lastMouse = mouseEvent.getPosition();

                if (!mouseDown) {
                    dispatchEvent(mouseEvent);
                } else {
                    // dragging stays true until the next left press resets it.
                    dragging = true;
                    mouseEvent.drag = true;
                    dispatchEvent(mouseEvent);
                }
            };
        } else if (type == SWT.MouseExit) {
            l = (org.eclipse.swt.widgets.Event e) -> {
                MouseEvent mouseEvent = new MouseEvent(e);
                // Leaving the control ends the press and forgets the position, so refreshMouseMove
                // has nothing to replay.
                mouseDown = false;
                lastMouse = null;
                dispatchEvent(mouseEvent);
            };
        } else if (type == SWT.MenuDetect) {
            l = (org.eclipse.swt.widgets.Event event) -> {
                MouseEvent mouseEvent = new MouseEvent(event);

                // make the display position relative to the control
                Point point = control.getDisplay().map(control, null, new Point(0, 0));
                // With the control at display (100,200), an event at (130,250) becomes (30,50).
                mouseEvent.x -= point.x;
                mouseEvent.y -= point.y;

                dispatchEvent(mouseEvent);
            };
        } else {
            // Key events and other types are forwarded unchanged.
            l = (org.eclipse.swt.widgets.Event event) -> {
                MouseEvent mouseEvent = new MouseEvent(event);
                dispatchEvent(mouseEvent);
            };
        }

        // Recording the listener makes later calls for the same type return early.
        control.addListener(type, l);
        listeners.put(type, l);
    }

    public void requestFocus() {

        // clear any previous request in the whole tree
        getRoot().clearFocusRequest();

        // Every component from this one up to the root is flagged, giving CompositeComponent a
        // path to route key events down.
        UiComponent comp = this;
        do {
            comp.focusRequested = true;
            comp = comp.getParent();
        } while (comp != null);

        // Focus goes to the SWT control so that key events reach the root's listeners.
        getRootControl().setFocus();
    }

    /**
     * Leaf behaviour; CompositeComponent overrides it to clear its children too.
     */
    void clearFocusRequest() {
        focusRequested = false;
    }

    public boolean isFocusRequested() {
        return focusRequested;
    }


    public void setClassName(String className) {
        this.className = className;
    }
}
