/*
 * Base class for script-driven widgets that connects a script table, read and written through the
 * inherited getTable and setTable with the static key strings, to an Android View obtained from
 * getWidget(). applyLayoutTable turns table entries into one lazily created GroupLayoutParams, and
 * the pivot, transform, alpha, visibility and layout-param setters push values onto the live view.
 * Those view-touching setters return early unless state equals ACTIVE_STATE and the view exists.
 * runOnMainThread sends property writes to the UI thread, and cleanup drops view references,
 * optionally releasing child image caches first.
 */
package com.solvavo.api.ui;
import android.os.Build;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import widgetsupport.AnimationCallback;
import widgetsupport.AnimationHolder;
import widgetsupport.Animator2;
import widgetsupport.BoxWidget;
import widgetsupport.CacheHandle;
import widgetsupport.ChildContainer;
import widgetsupport.ChildLayout;
import widgetsupport.ChildLayout.GroupLayoutParams;
import widgetsupport.ChildLayout.LayoutMath;
import widgetsupport.ChildRecord;
import widgetsupport.ContainerWidget;
import widgetsupport.Duplicable;
import widgetsupport.GestureDispatcher;
import widgetsupport.ImageCache;
import widgetsupport.MainThreadTask;
import widgetsupport.TableValues;
import widgetsupport.ViewUtil;
import widgetsupport.WidgetNode;
import widgetsupport.WidgetNode2;

public abstract class LuaWidget
        extends KonyJSObject
        implements WidgetNode, Duplicable, WidgetNode2, ChildLayout.ChildLayoutListener {
    /**
     * State values compared against the state field to decide whether view work may run.
     */
    public static int UNSET_STATE;
    public static int ACTIVE_STATE;
    /**
     * Names of entries in the widget's script table; bottomKey is the only one given a literal
     * here.
     */
    public static String zIndexKey;
    public static String maxHeightKey;
    public static String heightKey;
    public static String maxWidthKey;
    public static String minHeightKey;
    public static String minWidthKey;
    public static String widthKey;
    public static String centerXKey;
    public static String centerYKey;
    public static String alphaKey;
    public static String anchorPointKey;
    public static String flipEffectKey;
    public static String paddingKey;
    public static String bottomKey = "bottom";
    public static String keySecond;
    public static String keyFirst;
    public static String animDelayKey;
    public static String doLayoutKey;
    public static String containerWeightCamelKey;
    public static String visibleKey;
    /**
     * Setters act only while this equals ACTIVE_STATE, and delayed callbacks in setVisibleAnimated
     * stop once it equals UNSET_STATE.
     */
    public int state = UNSET_STATE;
    public View widgetView = null;
    public ChildContainer container = null;
    public boolean pendingRemoval = false;
    /**
     * Passed to restoreState by applyAlpha before the alpha is set.
     */
    private int savedHeight;
    /**
     * Set when the table supplies a numeric alpha in applyLayoutTable; cleared by cleanup.
     */
    private boolean alphaOverridden = false;
    public Matrix transformMatrix = null;
    public GroupLayoutParams layoutParams;
    public Function onPressCallback, onClickFunction, drawHandler, moveHandler;
    public View.OnTouchListener touchListener;
    public Function hoverHandler;
    public LuaWidget parentWidget2;
    public Function focusHandler;
    private float alphaValue;
    /**
     * Alpha read from the table, defaulting to fully opaque; applyAlpha uses alphaValue instead.
     */
    private float alpha = 1;
    /**
     * Replaced by any non-nil flipEffectKey entry in applyLayoutTable.
     */
    private Object animationHolder2 = new AnimationHolder();
    /**
     * When true, cleanup also releases child caches and drops animator.
     */
    public boolean focusedFlag = false;
    public GestureDispatcher animator = null;
    public Animator2 animator2 = null;
    /**
     * Records whose image caches releaseChildCaches frees before clearing this vector.
     */
    public Vector<ChildRecord> childRecords = new Vector();
    public CacheHandle cacheHandle = null;

    public abstract ArrayList<LuaWidget> getChildWidgets();

    public abstract String getID();

    public abstract LuaWidget getParent();

    public abstract Hashtable getProperties();

    public abstract Object getProperty(String key);

    /**
     * A flipEffectKey entry wins: when it is present, anchorPointKey is never read. A transform
     * object is kept only if ViewUtil.isTransform accepts it. For an anchor table {x = 0, y = 1}
     * the pivot becomes (0, 1); a missing or non-numeric coordinate stays at 0.5, the centre.
     */
    public void applyPivot(LuaWidget widget, LuaTable luaTable) {
        Object obj = luaTable.getTable(flipEffectKey);
        float pivotX = 0.5F;
        float pivotY = 0.5F;
        AnimationHolder holder = null;
        if (obj != LuaNil.nil) {
            if (ViewUtil.isTransform(obj)) {
                holder = (AnimationHolder) obj;
            }
        } else {
            obj = luaTable.getTable(anchorPointKey);
            if (obj != LuaNil.nil && obj instanceof LuaTable) {
                luaTable = (LuaTable) obj;
                // toNumber yields null for a non-numeric value, which selects the 0.5 fallback.
                obj = TableValues.toNumber(luaTable.getTable("x"), 1);
                if (obj != null) {
                    pivotX = ((Double) obj).floatValue();
                } else {
                    pivotX = 0.5F;
                }
                obj = TableValues.toNumber(luaTable.getTable("y"), 1);
                if (obj != null) {
                    pivotY = ((Double) obj).floatValue();
                } else {
                    pivotY = 0.5F;
                }
            }
        }
        View widgetView = widget.getWidget();
        // Below Honeycomb neither pivot nor transform is applied.
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            ViewUtil.setPivot(widgetView, pivotX, pivotY);
            // Without a usable transform object, a new default AnimationHolder is applied instead.
            widget.applyTransform(holder == null ? new AnimationHolder() : holder);
        }
    }

    /**
     * Silently ignores the call when inactive, when there is no view, below Honeycomb, or when obj
     * is not an AnimationHolder.
     */
    public void applyTransform(Object obj) {
        if (state != ACTIVE_STATE) {
            return;
        }
        View widgetView = getWidget();
        if (widgetView == null) {
            return;
        }
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB && obj instanceof AnimationHolder) {
            ViewUtil.applyTransform(widgetView, (AnimationHolder) obj);
        }

    }

    public float getRotation2() {
        // The entry must be a Double; nil or any other type throws ClassCastException.
        return ((Double) super.getTable(containerWeightCamelKey)).floatValue();
    }

    /**
     * Writes minHeight of the view's GroupLayoutParams. With ms == -1, obj must be a Long used
     * as-is; otherwise obj must be a Float converted by LayoutMath.toDimension with ms. The view
     * is not relaid out here; refreshLayoutParams re-applies the params.
     */
    public void setLayoutDuration(Object obj, long ms) {
        if (this.state != ACTIVE_STATE) {
            return;
        } else {
            View view = this.getWidget();
            if (view == null)
                return;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null && lp instanceof GroupLayoutParams) {
                ((GroupLayoutParams) lp).minHeight = ms == -1 ? ((Long) obj).longValue() : LayoutMath.toDimension(((Float) obj).doubleValue(), ms);
                return;
            }
        }
    }

    /**
     * Runs only when the parent is a ContainerWidget and records exist. For each record's cache it
     * recycles the bitmap and removes the default-key entries. Once a cache's entries are empty,
     * it removes cacheHandle from the ChildLayout view: this widget's own view if it is a
     * container, otherwise the parent's.
     */
    public void releaseChildCaches() {
        LuaWidget luaWidget = this.getParent();
        int childRecordCount = childRecords.size();
        ChildRecord childRecord;
        ChildLayout parentLayout;
        if (luaWidget instanceof ContainerWidget && childRecordCount > 0) {
            for (int i = 0; i < childRecordCount; i++) {
                childRecord = childRecords.elementAt(i);
                if (childRecord != null) {
                    ImageCache imageCache = childRecord.imageCache;
                    if (imageCache != null) {
                        if (imageCache.bitmap != null) {
                            // Recycling frees the pixel memory, and nulling the field stops later
                            // use of the recycled bitmap.
                            imageCache.bitmap.recycle();
                            imageCache.bitmap = null;
                        }
                        if (imageCache.entries.get(ImageCache.defaultKey) != null) {
                            imageCache.entries.remove(ImageCache.defaultKey);
                            imageCache.extraEntries.remove(ImageCache.defaultKey);
                        }
                        if (imageCache.entries.isEmpty()) {
                            // The chosen view must be a ChildLayout, or the cast throws.
                            parentLayout = this instanceof ContainerWidget
                                    ? (ChildLayout) getWidget()
                                    : (ChildLayout) ((ContainerWidget) luaWidget).getWidget();
                            parentLayout.removeCacheHandle(cacheHandle);
                        }
                    }
                }
            }
            // After clearing, a second call finds no records and does nothing.
            childRecords.clear();
            cacheHandle = null;
        }

    }

    /**
     * Re-assigning the same params object makes the view lay out again with fields changed in
     * place, such as those written by setLayoutDuration or setLayoutDelay.
     */
    public void refreshLayoutParams() {
        View view = this.getWidget();
        if (view == null)
            return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp instanceof GroupLayoutParams)
            view.setLayoutParams(lp);

        return;
    }

    /**
     * hoverHandler and touchListener are not counted.
     */
    public boolean hasHandlers() {
        return onPressCallback != null || focusHandler != null || onClickFunction != null || drawHandler != null || moveHandler != null;

    }


    /**
     * Same conversion as setLayoutDuration, but the result goes into the bottom field.
     */
    public void setLayoutDelay(Object obj, long ms) {
        if (this.state != ACTIVE_STATE) {
            return;
        } else {
            View view = this.getWidget();
            if (view == null)
                return;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null && lp instanceof GroupLayoutParams) {
                ((GroupLayoutParams) lp).bottom = ms == -1 ? ((Long) obj).longValue() : LayoutMath.toDimension(((Float) obj).doubleValue(), ms);
                return;
            }
        }

    }

    /**
     * True for any parent that is not a BoxWidget, including null. For a BoxWidget parent with
     * layoutMode 0 and autoSize false the result is false; a nonzero layoutMode or autoSize gives
     * true.
     */
    public boolean isAutoSized() {
        return !(parentWidget2 instanceof BoxWidget) || ((BoxWidget) parentWidget2).layoutMode != 0 || ((BoxWidget) parentWidget2).autoSize;
    }

    public void applyAlpha() {
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // The saved height is restored before the alpha is set, and both happen only on
            // Honeycomb or later.
            restoreState(savedHeight);
            this.getWidget().setAlpha(alphaValue);
        }

        return;
    }

    /**
     * On the main thread the property is applied before returning; on any other thread it is
     * posted and applied later, so callers must not assume it is already visible.
     */
    public void runOnMainThread(Object obj, Object obj2) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            setProperty2(obj, obj2);
        else
            KonyMain.postOnMainThread(MainThreadTask.create(this, obj, obj2));
    }

    public int[] getDefaultPadding2() {
        return new int[]{0, 0, 0, 0};
    }

    public void setVisibleAnimated(final boolean visible, final Object options) {
        // The value is stored before the state check, so the table reflects the request even when
        // the view is inactive.
        super.setTable(visibleKey, new Boolean(visible));

        if (state != ACTIVE_STATE) {
            return;
        } else if (hasValidWidgetType(options)) {
            long delay = 0;
            LuaTable luaTable = (LuaTable) options;
            if (luaTable.getTable(animDelayKey) != LuaNil.nil) {
                // The delay is given in seconds.
                delay = (long) (((Double) luaTable.getTable(animDelayKey)).doubleValue() * 1000);
                luaTable.setTable(animDelayKey, 0.0);
            }

            if (parentWidget2 != null)
                parentWidget2.updateChildTable(this);
            getWidget().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == UNSET_STATE)
                        return;

                    // A widget being shown becomes visible before the animation; a hidden one
                    // disappears only in onAnimationEnd.
                    if (visible)
                        setVisibility(visible);

                    // The animation starts at the next pre-draw, after layout has measured the
                    // view. The listener removes itself so it fires once, and returning false
                    // cancels that draw pass.
                    getWidget().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (state == UNSET_STATE)
                                return false;
                            animate((LuaTable) options, new AnimationCallback() {
                                @Override
                                public void onAnimationStart() {
                                }

                                @Override
                                public void onAnimationEnd() {
                                    if (state != ACTIVE_STATE)
                                        return;
                                    if (!visible)
                                        setVisibility(visible);
                                }
                            });

                            if (getWidget() != null)
                                getWidget().getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    });

                    // Requesting layout forces the layout and draw pass that triggers the pre-draw
                    // listener.
                    if (state == ACTIVE_STATE)
                        getWidget().requestLayout();
                }
            }, delay);

            return;
        } else {
            setVisibility(visible);
        }
    }

    public int getHeightValue() {
        // Returns 0 until the view has been measured.
        return getWidget().getMeasuredHeight();
    }

    @Override
    public Object getTableEntry(String keyName) {
        return super.getTable(keyName);
    }


    /**
     * The params are created once as WRAP_CONTENT and attached to this widget. After that, each
     * non-nil entry overwrites its field, and a nil entry leaves the earlier value in place, so
     * removing an entry does not reset the field.
     */
    public void applyLayoutTable() {
        if (null == layoutParams) {
            layoutParams = new GroupLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.attachWidget(this);
        }
        Object obj = null;
        obj = super.getTable(widthKey);
        if (obj != LuaNil.nil) {
            layoutParams.width = LayoutMath.parseDimension(obj);
        }
        obj = super.getTable(heightKey);
        if (obj != LuaNil.nil) {
            layoutParams.height = LayoutMath.parseDimension(obj);
        }
        obj = super.getTable(keyFirst);
        if (obj != LuaNil.nil) {
            layoutParams.firstOffset = LayoutMath.parseDimension(obj);
        }
        obj = super.getTable(keySecond);
        if (obj != LuaNil.nil) {
            layoutParams.secondOffset = LayoutMath.parseDimension(obj);
        }
        obj = super.getTable(paddingKey);
        if (obj != LuaNil.nil) {
            layoutParams.padding = LayoutMath.parseDimension(obj);
        }
        obj = super.getTable(bottomKey);
        if (obj != LuaNil.nil) {
            layoutParams.bottom = LayoutMath.parseDimension(obj);
        }

        if ((obj = super.getTable(minWidthKey)) != LuaNil.nil) {
            layoutParams.minWidth = LayoutMath.parseDimension(obj);
        }
        if ((obj = super.getTable(maxWidthKey)) != LuaNil.nil) {
            layoutParams.maxWidth = LayoutMath.parseDimension(obj);
        }
        if ((obj = super.getTable(minHeightKey)) != LuaNil.nil) {
            layoutParams.minHeight = LayoutMath.parseDimension(obj);
        }
        if ((obj = super.getTable(maxHeightKey)) != LuaNil.nil) {
            layoutParams.maxHeight = LayoutMath.parseDimension(obj);
        }
        if ((obj = super.getTable(zIndexKey)) != LuaNil.nil) {
            // A non-numeric zIndex is ignored; a numeric one is truncated, so 2.7 becomes 2.
            if ((obj = TableValues.toNumber(obj, 1)) != null) {
                layoutParams.zIndex = ((Double) obj).intValue();
            }
        }
        obj = super.getTable(centerXKey);
        if (obj != LuaNil.nil) {
            layoutParams.centerX = LayoutMath.parseDimension(obj);
        }
        obj = super.getTable(centerYKey);
        if (obj != LuaNil.nil) {
            layoutParams.centerY = LayoutMath.parseDimension(obj);
        }
        obj = super.getTable(doLayoutKey);
        // The entry must be a Function, or the cast throws.
        if (obj != LuaNil.nil) {
            hoverHandler = (Function) obj;
        }
        obj = super.getTable(alphaKey);
        if (obj != LuaNil.nil) {
            obj = TableValues.toNumber(obj, 1);
            if (obj != null) {
                alphaOverridden = true;
                alpha = ((Double) obj).floatValue();
            }
        }
        obj = super.getTable(flipEffectKey);
        // Stored without the isTransform check that applyPivot performs.
        if (obj != LuaNil.nil && obj != null) {
            animationHolder2 = obj;
        }
        // A non-table anchor leaves the earlier anchor values unchanged; a missing coordinate
        // inside the table resets that coordinate to 0.5.
        if ((obj = super.getTable(anchorPointKey)) != LuaNil.nil && obj instanceof LuaTable) {
            LuaTable pointLuaTable = (LuaTable) obj;
            if ((obj = TableValues.toNumber(pointLuaTable.getTable("x"), 1)) != null) {
                layoutParams.anchorPointX = ((Double) obj).floatValue();
            } else {
                layoutParams.anchorPointX = 0.5f;
            }

            if ((obj = TableValues.toNumber(pointLuaTable.getTable("y"), 1)) != null) {
                layoutParams.anchorPointY = ((Double) obj).floatValue();
            } else {
                layoutParams.anchorPointY = 0.5f;
            }
        }
    }

    public boolean canPropagateChildrenToParent() {
        return true;
    }

    public abstract LuaWidget getChildWidget(String id);

    /**
     * Drops view, container and listener references and disables the widget. Child caches and the
     * animator are released only if focusedFlag was set, and the flag is cleared afterwards.
     */
    public void cleanup() {
        alphaOverridden = false;
        transformMatrix = null;
        setEnabledState(false);
        touchListener = null;
        widgetView = null;
        container = null;
        animator2 = null;
        pendingRemoval = false;
        if (focusedFlag) {
            releaseChildCaches();
            animator = null;
        }
        focusedFlag = false;
    }

    /**
     * Callers receive null unless a subclass overrides this method.
     */
    @Override
    public LuaWidget createClone() {
        return null;
    }
}
