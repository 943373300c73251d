/*
 * Base class for widgets whose properties live in the keyed table inherited from KonyJSObject,
 * with special reads for the parent and bounds keys and with animation-key writes forwarded to the
 * main thread once the widget has a state. SlideBehavior turns drag gestures into horizontal view
 * translation. A begin event (state 1) reads step range, enable flag and snap distance from the
 * widget's table under animationKey2 and records the starting translation. Move events (state 2)
 * shift the view within that range, and an end event (state 3) snaps to a matching segment and
 * posts its callback to the main handler. Key strings and activeWidget are static, so every
 * instance shares them.
 */
package com.solvavo.api.ui;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.TreeMap;
import uicore.GestureDispatcher;
import uicore.TableValues;
import uicore.ParentLayout;
import uicore.ChildLayout;
import uicore.Duplicable;
import uicore.WidgetNode;
import uicore.Animation2;
import uicore.AnimationKeyframe;
import uicore.EventHost;
import uicore.WidgetNode2;

public abstract class LuaWidget extends KonyJSObject implements WidgetNode, Duplicable, WidgetNode2, ChildLayout.ChildLayoutListener {
    /**
     * Sentinel compared with state: while state equals it, bounds reads fall back to the stored
     * value and animation writes are only stored.
     */
    public static int UNSET_STATE;
    /**
     * SlideBehavior sets this on the first gesture and afterwards replaces it with getCommonParent
     * of the enclosing widget and the current value.
     */
    public static LuaWidget activeWidget;
    public static String animationKey;
    public static String callbackKey;
    public static String boundsKey;
    public static String keyEnabled;
    public static String animateNowCamelKey;
    public static String keyParentId;
    public static String keyRangeLower;
    public static String keyRangeUpper;
    public static String keyAnimationSpec;
    public static String keySegmentBounds;
    public static String keyStepRange;
    public static String keyDelta;
    public static String animationKey2;
    public static String keyTranslation;
    public static String gestureStateKey;
    /**
     * Holds the gestureInfo of the latest move that passed the snap check, and is set to null when
     * a gesture ends.
     */
    public LuaTable extraTable;
    public int state = LuaWidget.UNSET_STATE;
    private WidgetType widgetType;
    public ParentLayout parentLayout;
    public ChildLayout.GroupLayoutParams layoutParams;
    /**
     * Returned by getTable for keyParentId in place of the stored parent ID.
     */
    public LuaWidget parentWidget2;
    /**
     * Optional; when null, end-of-gesture callbacks are sent without the key1 event table.
     */
    public EventHost eventHost;

    /**
     * Plain holder: the constructor stores all four values as given, and keyframes are keyed by an
     * int, then by a float kept in ascending order by the TreeMap, then by an int.
     */
    public class AnimationEntry {
        public Object endData;
        public Object firstArgument;
        public SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes;
        public Animation2 animation;

        public AnimationEntry(Animation2 animation, SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes, Object firstArgument, Object endData) {
            this.animation = animation;
            this.firstArgument = firstArgument;
            this.endData = endData;
            this.keyframes = keyframes;
        }
    }

    /**
     * All gesture state lives in these fields, so a begin event must come before moves and the
     * end; without one, minBound and maxBound stay 0, every move clamps to 0 and is ignored.
     */
    public class SlideBehavior implements GestureDispatcher {
        public double minBound;
        public double maxBound;
        /**
         * Translation recorded at gesture begin: the base for non-ParentLayout moves, the
         * direction reference in findSegment and the restore target when no segment matches.
         */
        private double position;
        /**
         * Set from keyEnabled at begin and from the matched segment at end; while false, move
         * events are recorded but not applied to the view.
         */
        private boolean animating;
        /**
         * Default of 30, replaced at begin by the converted keyAnimationSpec value when present.
         */
        private double snapDistance;

        /**
         * Casts the widget's parent to ParentLayout, so it throws ClassCastException for any other
         * parent.
         */
        private double toPosition(LuaWidget widget, Object posObj) {
            return ChildLayout.LayoutMath.clampPosition(ChildLayout.LayoutMath.toDouble(posObj),
                    ((ParentLayout) widget.getParent()).getBounds(), widget.getLayoutWidth());
        }

        public SlideBehavior() {
            this.minBound = 0;
            this.maxBound = 0;
            this.position = 0;
            this.animating = false;
            this.snapDistance = 30;
        }

        /** Returns the segment whose bounds contain the position, looked up in the range list for the move direction. */
        private LuaTable findSegment(LuaWidget widget, double Position, LuaTable animObj) {
            // Direction comes from comparing with the start position: start 100, now 40 uses the
            // lower list; 100 to 150 or no change uses the upper list.
            Object rangeKey = LuaWidget.keyRangeUpper;
            if (this.position > Position) {
                rangeKey = LuaWidget.keyRangeLower;
            }
            Object segmentsObj = animObj.getTable(rangeKey);
            if (segmentsObj == LuaNil.nil) {
                return null;
            }
            LuaTable segments = (LuaTable) segmentsObj;
            int length = segments.size();
            for (int i = 0; i < length; i++) {
                // Entries are assumed to be LuaTables; an entry without bounds is skipped rather
                // than failing.
                LuaTable first = (LuaTable) segments.list.get(i);
                Object bounds = first.getTable(LuaWidget.keySegmentBounds);
                LuaTable boundsTable = bounds != LuaNil.nil ? (LuaTable) bounds : null;
                if (boundsTable != null) {
                    double upperBound = toPosition(widget, boundsTable.list.get(0));
                    double lowerBound = toPosition(widget, boundsTable.list.get(1));
                    // Element 0 is the low end and element 1 the high end, both inclusive, and the
                    // first matching entry wins; with bounds [0, 120], position 80 matches.
                    if (upperBound <= Position && Position <= lowerBound) {
                        return (LuaTable) segments.list.get(i);
                    }
                }
            }
            return null;
        }

        /**
         * Minimum is applied before maximum, so if minBound exceeds maxBound the result is
         * maxBound; clamp(-50, -20, 100) gives -20.
         */
        private double clamp(double workingPosition, double minBound, double maxBound) {
            if (workingPosition < minBound) {
                workingPosition = minBound;
            }
            if (workingPosition > maxBound) {
                workingPosition = maxBound;
            }
            return workingPosition;
        }

        @Override
        public void dispatchGesture(LuaWidget widget, LuaTable gestureInfo) {
            Object animObj;
            double workingPosition;
            // Widgets without an animationKey2 table ignore gestures entirely, including the
            // activeWidget update.
            if (widget.getTable(LuaWidget.animationKey2) == LuaNil.nil) {
                return;
            }
            if (LuaWidget.activeWidget == null) {
                LuaWidget.activeWidget = widget;
            } else {
                LuaWidget.activeWidget = LuaWidget.getCommonParent(LuaWidget.this, LuaWidget.activeWidget);
            }
            LuaTable animationObject = (LuaTable) widget.getTable(LuaWidget.animationKey2);
            final View underlyingView = widget.getWidget();
            // Begin event: capture range, flag and snap distance, then return without moving the
            // view.
            if (((Integer) gestureInfo.getTable(LuaWidget.gestureStateKey)).intValue() == 1) {
                animObj = animationObject.getTable(LuaWidget.keyStepRange);
                if (animObj != LuaNil.nil) {
                    LuaTable stepRangeTable = (LuaTable) animObj;
                    this.minBound = toPosition(widget, stepRangeTable.list.get(0));
                    this.maxBound = toPosition(widget, stepRangeTable.list.get(1));
                }
                animObj = animationObject.getTable(LuaWidget.keyEnabled);
                if (animObj != LuaNil.nil) {
                    this.animating = ((Boolean) animObj).booleanValue();
                }
                animObj = animationObject.getTable(LuaWidget.keyAnimationSpec);
                if (animObj != LuaNil.nil) {
                    this.snapDistance = toPosition(widget, animObj);
                }
                // Taken from the view so later moves and the restore path start from where the
                // view actually was.
                this.position = (double) underlyingView.getTranslationX();
                return;
            }
            int gestureState = ((Integer) gestureInfo.getTable(LuaWidget.gestureStateKey)).intValue();
            if (gestureState == 2) {
                // Parsed from the value's string form, so a non-numeric delta throws
                // NumberFormatException.
                double delta = Double.parseDouble(gestureInfo.getTable(LuaWidget.keyDelta).toString());
                // ParentLayout widgets add delta to the current translation; others add it to the
                // start, so start 10 with delta 25 gives 35.
                if (widget instanceof ParentLayout) {
                    workingPosition = underlyingView.getTranslationX() + delta;
                } else {
                    workingPosition = this.position + delta;
                }
                workingPosition = clamp(workingPosition, this.minBound, this.maxBound);
                // Moves that stay within the snap distance are ignored
                if (workingPosition == 0
                        || (workingPosition < 0 && workingPosition >= -this.snapDistance)
                        || (workingPosition > 0 && workingPosition <= this.snapDistance)) {
                    return;
                }
                // Stored before the animating check, so the move is recorded even when the view
                // does not follow it.
                LuaWidget.this.extraTable = gestureInfo;
                if (!this.animating) {
                    return;
                }
            } else if (((Integer) gestureInfo.getTable(LuaWidget.gestureStateKey)).intValue() != 3) {
                return;
            } else {
                LuaWidget.this.extraTable = null;
                double delta = 0;
                // The end delta is optional; without it the position is the current translation
                // for ParentLayout widgets or the start position for others.
                if (gestureInfo.getTable(LuaWidget.keyDelta) != LuaNil.nil) {
                    delta = Double.parseDouble(gestureInfo.getTable(LuaWidget.keyDelta).toString());
                }
                if (widget instanceof ParentLayout) {
                    workingPosition = underlyingView.getTranslationX() + delta;
                } else {
                    workingPosition = this.position + delta;
                }
                workingPosition = clamp(workingPosition, this.minBound, this.maxBound);
                LuaTable closestSegment = findSegment(widget, workingPosition, animationObject);
                if (closestSegment != null && closestSegment.getTable(LuaWidget.keyTranslation) != LuaNil.nil) {
                    // The segment's translation must be a String, or the cast throws
                    // ClassCastException; the view snaps to it and the clamped position is
                    // discarded.
                    underlyingView.setTranslationX((float) toPosition(widget, (String) closestSegment.getTable(LuaWidget.keyTranslation)));
                    // The new flag carries into later moves unless the next begin event supplies
                    // keyEnabled.
                    this.animating = Boolean.parseBoolean(closestSegment.getTable(LuaWidget.keyEnabled).toString());
                    Object callback = closestSegment.getTable(LuaWidget.callbackKey);
                    if (callback != LuaNil.nil) {
                        LuaTable referenceTable = null;
                        if (LuaWidget.this.eventHost != null) {
                            referenceTable = LuaWidget.this.eventHost.buildEventTable(underlyingView, LuaWidget.this.parentLayout, true);
                        }
                        // Message what is 1 and obj is the callback; the bundle carries this
                        // widget as key0 and, when built, the event table as key1, for the
                        // KonyMain handler to consume.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = callback;
                        Bundle data = new Bundle(3);
                        data.putSerializable("key0", LuaWidget.this);
                        if (referenceTable != null) {
                            data.putSerializable("key1", referenceTable);
                        }
                        msg.setData(data);
                        KonyMain.getActContext();
                        KonyMain.getHandler().sendMessage(msg);
                    }
                    // Returns early because the translation is already set; a callback is posted
                    // only for a segment that has a translation.
                    return;
                }
                // No matching segment: return to the position where the gesture began
                workingPosition = this.position;
            }
            // Shared final step: moves apply the clamped position, and an end without a usable
            // segment restores the start position.
            underlyingView.setTranslationX((float) workingPosition);
        }
    }

    public abstract void setEnabled(boolean enabled);

    public abstract int getWidth();

    public abstract void setVisibility(boolean visible);

    public abstract void setFontColor(Object[] colors);

    public abstract void setFocus();

    public abstract void handleOrientationChange(int orientation);

    /**
     * The View whose translationX SlideBehavior reads and writes.
     */
    public abstract View getWidget();

    public abstract String getType();

    public abstract void setWeight();

    public enum WidgetType {
        BOX,
        LABEL,
        BUTTON,
        IMAGE,
        IMAGE2,
        LINK,
        RICHTEXT,
        TEXTFIELD2,
        LINE,
        FLEX,
        TEXTAREA2,
        CALENDER,
        SLIDER,
        PICKERVIEW,
        SWITCH,
        LISTBOX;

        public static WidgetType fromName(String enumName) {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException for null.
            return WidgetType.valueOf(WidgetType.class, enumName);
        }
    }

    /**
     * Stores the parent's ID, or nil, in the table so getTable can tell whether a parent is set
     * before returning the object.
     */
    public void setParent(LuaWidget parent) {
        this.parentWidget2 = parent;
        super.setTable(LuaWidget.keyParentId, parent == null ? LuaNil.nil : parent.getID());
    }

    @Override
    public Object getTable(Object key) {
        Object value;
        // Keys are compared with the static key strings by identity, so the key is interned first;
        // a non-String key throws ClassCastException.
        String keyString = ((String) key).intern();
        if (keyString == LuaWidget.keyParentId) {
            value = super.getTable(key);
            // A nil stored ID stays nil; any stored ID is replaced by the parent widget object.
            if (value != LuaNil.nil) {
                value = this.parentWidget2;
            }
        } else {
            if (keyString == LuaWidget.boundsKey) {
                // With a state set, bounds are built fresh from layoutParams on each read instead
                // of from the stored value.
                if (this.state != UNSET_STATE) {
                    LuaTable valueTable = new LuaTable();
                    int x = 0;
                    int y = 0;
                    int width = 0;
                    int height = 0;
                    // Missing layoutParams or bounds yield x, y, width and height of 0.
                    if (!(this.layoutParams == null || this.layoutParams.bounds == null)) {
                        x = TableValues.toInt(this.layoutParams.bounds.posX);
                        y = TableValues.toInt(this.layoutParams.bounds.posY);
                        width = TableValues.toInt(this.layoutParams.bounds.sizeW);
                        height = TableValues.toInt(this.layoutParams.bounds.sizeH);
                    }
                    // Values are truncated to int by TableValues.toInt and then stored as doubles.
                    valueTable.setTable("x", (double) x);
                    valueTable.setTable("y", (double) y);
                    valueTable.setTable("width", (double) width);
                    valueTable.setTable("height", (double) height);
                    value = valueTable;
                } else {
                    key = LuaWidget.boundsKey;
                    value = super.getTable(key);
                }
            } else {
                value = super.getTable(key);
            }
        }
        // A present value, or a widget with no widgetType, returns directly; only a null or nil
        // value goes to resolveValue.
        if (this.widgetType == null || !(value == null || value == LuaNil.nil)) {
            return value;
        }
        return resolveValue(keyString, value);
    }

    @Override
    public void setTable(Object key, Object value) {
        // The value is stored first, so it is kept even while state is unset.
        super.setTable(key, value);
        String keyString = ((String) key).intern();
        if (this.state == UNSET_STATE) {
            return;
        }
        // Only the two animation keys trigger view work; other keys are just stored.
        if (keyString == LuaWidget.animateNowCamelKey || keyString == LuaWidget.animationKey) {
            final String name = keyString;
            final Object obj = value;
            // The key and value are copied into finals so the Runnable can apply them later
            // through setWidgetTable on the main thread.
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LuaWidget.setWidgetTable(LuaWidget.this, name, obj);
                }
            });
        }
    }
}
