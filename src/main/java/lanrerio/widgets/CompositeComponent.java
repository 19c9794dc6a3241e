/*
 * Gives a UiComponent an ordered list of child components, each placed at an offset in this
 * component's coordinates. Painting draws this component's own content first, then each visible
 * child, clipped to the child's bounds and translated so the child draws at its own origin. Key
 * events follow the chain of focus-request flags down the tree. Mouse events are hit-tested
 * against the children and shifted into the target's coordinates, with exit and enter events made
 * up when the hovered target changes. While a drag is active, events stay with the child where the
 * drag began. A child joins through its UiComponent parent constructor and leaves through dispose.
 */
package lanrerio.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Control;

/**
 * A component that is made of potentially many
 * child components.
 */
public class CompositeComponent extends UiComponent {

    /**
     * List order is paint order, and childAt prefers later entries, so the child added last is
     * drawn and hit on top.
     */
    private List<UiComponent> children = new ArrayList<>();

    // offset of each child within this component
    private Map<UiComponent, Point> childOffsets = new HashMap<>();

    /**
     * Target of the last non-drag event or release: a child, this component itself (from hitTest),
     * or null when the pointer was outside; exits and drag events go here.
     */
    private UiComponent hoveredChild = null;

    public CompositeComponent(CompositeComponent parent) {
        super(parent);
    }

    public CompositeComponent(Control control) {
        super(control);
    }

    /**
     * Called from the UiComponent parent constructor, so every child starts at offset (0,0) until
     * setChildOffset places it.
     */
    void addChild(UiComponent comp) {
        children.add(comp);
        childOffsets.put(comp, new Point(0, 0));
    }

    /**
     * Clearing the hover slot keeps later exit and drag events from being routed to a component
     * that has left the tree.
     */
    void removeChild(UiComponent comp) {
        children.remove(comp);
        childOffsets.remove(comp);
        if (comp == hoveredChild) {
            hoveredChild = null;
        }
    }

    public List<UiComponent> getChildren() {
        // to avoid concurrent modification errors
        return new ArrayList<>(children);
    }

    /**
     * Uses the offset map, which addChild and removeChild keep in step with the list.
     */
    public boolean containsChild(UiComponent component) {
        return childOffsets.containsKey(component);
    }

    /**
     * The offset is in this component's coordinates and the Point object is stored as given;
     * non-children are rejected.
     */
    public void setChildOffset(UiComponent child, Point offset) {
        if (!containsChild(child)) {
            throw new IllegalArgumentException("Comp not exist");
        }
        childOffsets.put(child, offset);
    }

    /**
     * Returns null for a component that is not a child.
     */
    public Point getChildOffset(UiComponent child) {
        return childOffsets.get(child);
    }

    /**
     * Built from the child's offset and size; paint clips and translates each child by this
     * rectangle.
     */
    public Rectangle getChildBounds(UiComponent child) {
        return SwtUtils.toRectangle(getChildOffset(child), child.getSize());
    }

    /**
     * Runs this component's onUpdate before its children, depth first; a hidden child's whole
     * subtree is skipped.
     */
    @Override
    protected void updateTree() {
        onUpdate();
        for (UiComponent child : children) {
            if (child.isVisible()) {
                child.updateTree();
            }
        }
    }

    @Override
    protected void paint(GC gc) {

        // Saved before any drawing so each child's clip is cut from the incoming clip, not from
        // the previous child's.
        Rectangle clipping = gc.getClipping();

        // each child starts with the root control's font
        Font font = getRootControl().getFont();

        // The current transform is copied so it can be restored after this component's content and
        // after each child, which keeps child offsets from adding up.
        Transform originalTransform = new Transform(gc.getDevice());
        gc.getTransform(originalTransform);

        // Own content is painted first so that children appear over it.
        super.paint(gc);

        gc.setTransform(originalTransform);


        // List order decides stacking: later children overdraw earlier ones, matching the hit test
        // in childAt.
        for (UiComponent child : children) {
            if (child.isVisible()) {
                Rectangle bounds = getChildBounds(child);
                // Both rectangles are in this component's coordinates; clip (0,0,100,100) and
                // bounds (80,80,50,50) give (80,80,20,20), and a child lying wholly outside is
                // skipped.
                Rectangle childClipping = clipping.intersection(bounds);
                if (!childClipping.isEmpty()) {
                    gc.setClipping(childClipping);
                    // Resets the font so one set by this component's content or an earlier child
                    // does not carry over.
                    gc.setFont(font);
                    Transform childTransform = new Transform(gc.getDevice());
                    gc.getTransform(childTransform);
                    // Translating by the child's offset lets the child paint relative to its own
                    // origin (0,0).
                    childTransform.translate(bounds.x, bounds.y);
                    gc.setTransform(childTransform);
                    // Transform holds a native resource, so it is released as soon as it has been
                    // applied.
                    childTransform.dispose();
                    child.paint(gc);
                    // Restoring before the next child prevents this child's offset from being
                    // added to the next one.
                    gc.setTransform(originalTransform);
                }
            }
        }
        originalTransform.dispose();
    }

    /**
     * Adds the child's offset and passes the area up; with offset (10,20), child area (5,5,30,40)
     * becomes (15,25,30,40) here, and redrawArea repeats this up to the root control.
     */
    protected void redrawChildArea(UiComponent child, Rectangle rectangle) {
        Point offset = getChildOffset(child);
        redrawArea(new Rectangle(offset.x + rectangle.x, offset.y + rectangle.y, rectangle.width, rectangle.height));
    }

    @Override
    public void dispatchEvent(MouseEvent event) {
        if (event.type == SWT.KeyDown || event.type == SWT.KeyUp) {
            // requestFocus flags every component from the requester up to the root, so the first
            // flagged child is the next step on that path.
            UiComponent focusRequestedChild = findFocusRequestedChild();
            if (focusRequestedChild != null) {
                focusRequestedChild.dispatchEvent(event);
            } else if (isFocusRequested()) {
                // Reached when this component is the end of the focus chain, so it handles the key
                // itself.
                super.dispatchEvent(event);
            }
        } else {
            // The position is in this component's coordinates; the result is null, this, or a
            // visible child.
            UiComponent hittedChild = hitTest(event.getPosition());
            if (!event.drag) {
                if (event.type == SWT.MouseMove) {
                    // When the target changes, the old target gets an exit and the new one an
                    // enter before the move itself is delivered.
                    transferHover(event, hittedChild, hoveredChild);
                }
                if (event.type == SWT.MouseExit && hoveredChild != null) {
                    // the exit goes to the previously hovered child
                    dispatchToChild(new MouseEvent(event), hoveredChild);
                } else {
                    // Each dispatch gets a copy because dispatchToChild shifts coordinates in
                    // place, and the original must stay in this component's coordinates.
                    dispatchToChild(new MouseEvent(event), hittedChild);
                }
                hoveredChild = hittedChild;
            } else {
                // while dragging, events go to the child where the drag started;
                // only the release moves the hover to the hit child
                dispatchToChild(new MouseEvent(event), hoveredChild);
                // The root's MouseUp listener sets drag when a move happened while the button was
                // down; the release first reaches the drag's child, then hover moves to where the
                // pointer ended.
                if (event.type == SWT.MouseUp) {
                    transferHover(event, hittedChild, hoveredChild);
                    hoveredChild = hittedChild;
                }
            }
        }
    }

    /**
     * Returns the first flagged child in list order, or null if there is none.
     */
    private UiComponent findFocusRequestedChild() {
        Optional<UiComponent> opt = children.stream().filter(comp -> comp.isFocusRequested()).findFirst();
        return opt.isPresent() ? opt.get() : null;
    }


    /**
     * Takes p in this component's coordinates. Children at (0,0) and (10,10), both 20x20, both
     * contain (15,15); the later one wins. Returns null when no visible child contains p.
     */
    public UiComponent childAt(Point p) {
        Optional<UiComponent> opt = children.stream()
                .filter(comp -> comp.isVisible())
                .filter(comp -> {
                    Point offset = getChildOffset(comp);
                    Point size = comp.getSize();
                    return new Rectangle(offset.x, offset.y, size.x, size.y).contains(p);
                })
                .reduce((first, last) -> last); // the last one is painted on top
        return opt.isPresent() ? opt.get() : null;
    }

    /**
     * For a size of 100x50, (120,10) gives null, while (50,10) gives a child containing it or else
     * this.
     */
    private UiComponent hitTest(Point p) {
        Point mysize = getSize();
        if (!new Rectangle(0, 0, mysize.x, mysize.y).contains(p)) {
            // outside self, => not target
            return null;
        }
        UiComponent hittedChild = childAt(p);
        if (hittedChild != null) {
            // inside some child, target child
            return hittedChild;
        } else {
            // inside self but not within any visible child
            return this;
        }
    }

    /**
     * Either side may be null or this; dispatchToChild ignores null, so entering from outside
     * yields only an enter. The exit goes out before the enter, and both clear drag.
     */
    private void transferHover(MouseEvent event, UiComponent newHit, UiComponent oldHit) {
        if (newHit != oldHit) {

            MouseEvent exit = new MouseEvent(event);
            exit.type = SWT.MouseExit;
            exit.drag = false;
            dispatchToChild(exit, oldHit);

            MouseEvent enter = new MouseEvent(event);
            enter.type = SWT.MouseEnter;
            enter.drag = false;
            dispatchToChild(enter, newHit);

        }

    }


    /**
     * Modifies childEvent in place. Events for this go straight to UiComponent handlers unshifted;
     * a child gets the event shifted by its offset and may route it further. Components that are
     * no longer children are skipped.
     */
    private void dispatchToChild(MouseEvent childEvent, UiComponent child) {
        if (child == null) {
            // nothing to dispatch to
        } else if (child == this) {
            super.dispatchEvent(childEvent);
        } else {
            if (containsChild(child)) {
                // relative event!
                childEvent.makeRelativeTo(getChildOffset(child));
                child.dispatchEvent(childEvent);
            }
        }

    }

    /**
     * Recursing lets requestFocus clear the whole tree from the root with a single call.
     */
    @Override
    void clearFocusRequest() {
        super.clearFocusRequest();
        children.forEach(child -> child.clearFocusRequest());
    }
}
