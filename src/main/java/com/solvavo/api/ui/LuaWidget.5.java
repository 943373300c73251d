package com.solvavo.api.ui;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import support.Animator2;
import support.AnimationCallback;
import support.AttachedJavascriptObject;
import support.ChildLayout;
import support.Duplicable;
import support.EventHost;
import support.IdSettings;
import support.NameResolver;
import support.ParentLayout;
import support.TableValues;
import support.ViewContext;
import support.WidgetContext;
import support.WidgetNode;

public abstract class LuaWidget extends KonyJSObject implements WidgetNode, Duplicable, EventHost, ChildLayout.LayoutChild {
    public static String bottomKey = "bottom";
    public static String heightKey;
    public static String maxHeightKey;
    public static String enabledKey;
    public static String keySecond;
    public static String centerXKey;
    public static String anchorPointKey;
    public static String maxWidthKey;
    public static String defaultKey;
    public static String paddingKey;
    public static String centerYKey;
    public static String widthKey;
    public static String minHeightKey;
    public static String keyFirst;
    public static String animEffectKey;
    public static String zIndexKey;
    public static String flipEffectKey;
    public static String minWidthKey;
    public static String excludedType2;
    public static String marginInPixelCamelKey;
    public static int ACTIVE_STATE;
    public Function onPressCallback;
    public WidgetContext controller;
    public ParentLayout animationHolder;
    public Function onClickFunction;
    public Function moveHandler;
    public ViewContext bindingTarget;
    public AttachedJavascriptObject eventHost;
    public Function drawHandler;
    public int state = LuaWidget.UNSET_STATE;
    public Boolean enabledFlag = true;
    public boolean layoutDirtyFlag = false;
    private boolean pressedFlag = false;
    public int childCount = 0;
    public LuaWidget[] children = null;
    private boolean copyingProperties = false;
    public Animator2 animator2 = null;
    private String cachedUuid = null;

    public Object getLayoutWidth(long unit) {
        Object x = -1;
        if (state == ACTIVE_STATE) {
            View nativeObj = getWidget();
            if (nativeObj == null) {
                return x;
            }
            ViewGroup.LayoutParams layoutParams = nativeObj.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ChildLayout.GroupLayoutParams) {
                if (unit == -1L) {
                    return ((ChildLayout.GroupLayoutParams) layoutParams).flexWidth;
                } else {
                    double dResult = ChildLayout.LayoutMath.resolveDimension(
                        ((ChildLayout.GroupLayoutParams) layoutParams).flexWidth,
                        ((ParentLayout) getParent()).getLayoutBase(),
                        getParentSize()
                    );
                    return (dResult == -2.0D) ? (double) getWidget().getMeasuredWidth() : dResult;
                }
            }
        }
        return x;
    }

    public int[] getLayoutBounds(Object value, LuaWidget widget) {
        Object marginInPixel = super.getTable(marginInPixelCamelKey);
        boolean inPixels;
        if (marginInPixel != LuaNil.nil) {
            inPixels = ((Boolean) marginInPixel).booleanValue();
        } else {
            inPixels = false;
        }

        return this.computeLayoutPoints(value, widget, inPixels);
    }

    public Animator2 applyLayoutValues(int[] values, int transitionTime, float[] animEffect) {
        Animator2 animation = getGradient();
        if (this.animator2 != null && values != null && animEffect != null && transitionTime >= 0) {
            this.animator2.update(null, transitionTime, values, animEffect);
            return this.animator2;
        }
        return animation;
    }

    public Object getLayoutHeight(long unit) {
        if (this.state == ACTIVE_STATE) {
            View view = this.getWidget();
            if (view == null) {
                return -1;
            }

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ChildLayout.GroupLayoutParams) {
                if (unit == -1L) {
                    return ((ChildLayout.GroupLayoutParams) layoutParams).flexHeight;
                }

                double dResult = ChildLayout.LayoutMath.resolveDimension(((ChildLayout.GroupLayoutParams) layoutParams).flexHeight, ((ParentLayout) this.getParent()).getLayoutBase(), this.getParentSize());
                return (dResult == -2.0D) ? (double) view.getMeasuredHeight() : dResult;
            }
        }

        return -1;
    }

    public LuaTable resolveTable(Object key, Object target) {
        return !(target instanceof LuaWidget) ? null : ((LuaWidget) target).computeRelativeOffset(key, this);
    }

    public void setViewContexts(WidgetContext controller, ViewContext bindingTarget) {
        this.controller = controller;
        this.bindingTarget = bindingTarget;
    }

    public String getUniqueId(String id, boolean regenerate) throws Throwable {
        IdSettings.currentId = id;
        Object uuid = null;
        Object[] noArgs = new Object[0];
        // the UUID factory method is looked up by name at run time
        if (regenerate) {
            this.cachedUuid = null;
            Method factory = UUID.class.getMethod(NameResolver.decode("", '\u00df', '\u0003'));

            try {
                uuid = factory.invoke((Object) null, noArgs);
                return ((UUID) uuid).toString();
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } else {
            if (this.cachedUuid == null) {
                Method factory = UUID.class.getMethod(NameResolver.decode("", '\u0087', '\u0005'));

                try {
                    uuid = factory.invoke((Object) null, noArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                this.cachedUuid = ((UUID) uuid).toString();
            }

            return this.cachedUuid;
        }
    }

    public void handleTouch(MotionEvent event) {
        Object enabled = getTable(enabledKey);
        if (enabled != LuaNil.nil && !(Boolean) enabled || enabled == LuaNil.nil && !this.enabledFlag) {
            return;
        }
        int action = event.getAction();
        String touchType = "";
        Function callback = null;
        int nativeTraceFound = 0;
        switch (action) {
            case 0:
                touchType = "1";
                this.cachedUuid = null;
                this.pressedFlag = true;
                if (this.onPressCallback != null) {
                    callback = this.onPressCallback;
                }
                break;
            case 1:
            case 3:
                touchType = "3";
                if (this.pressedFlag) {
                    this.pressedFlag = false;
                    if (this.onClickFunction != null) {
                        callback = this.onClickFunction;
                    }
                }
                break;
            case 2:
                touchType = "2";
                if (this.drawHandler != null) {
                    callback = this.drawHandler;
                }
                break;
            default:
                break;
        }
        if (callback != null) {
            try {
                KonyMain.getActivityContext().notifyUserActivity();
                callback.execute(new Object[]{this, TableValues.toNumber((int) event.getX()),
                        TableValues.toNumber((int) event.getY())});
            } catch (Exception e) {
                KonyApplication.getInstance().log(2, "LuaWidget", Log.getStackTraceString(e));
                String nativeTrace = "";
                if (e instanceof KonyJSException) {
                    KonyJSException jsException = (KonyJSException) e;
                    Throwable coreException = jsException.getCoreException();
                    if (coreException != null) {
                        nativeTrace = "\n Native Stacktrace: \n" + coreException.getStackTrace()[0] + "";
                        nativeTraceFound = 1;
                    }
                    String fullTrace = nativeTrace + "\nJS Stacktrace: \n" + jsException.stackTrace();
                    LuaError luaError = new LuaError("Error in JavaScript callback invocation at " + e.getMessage() + fullTrace, 605);
                    if (nativeTraceFound != 0) {
                        luaError.setNativeStackTrace(coreException.getStackTrace());
                    }
                    throw luaError;
                }
            }
        }
        if (this.moveHandler != null) {
            try {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = this.moveHandler;
                Bundle bundle = new Bundle(4);
                bundle.putSerializable("hideProgress", true);
                bundle.putSerializable("key0", this);
                bundle.putSerializable("key1", TableValues.toNumber(this.getWidget().getLeft() + (int) event.getX()));
                bundle.putSerializable("key2", TableValues.toNumber(this.getWidget().getTop() + (int) event.getY()));
                bundle.putSerializable("key3", touchType);
                message.setData(bundle);
                KonyMain.getMainHandler().sendMessage(message);
            } catch (Exception e) {
                KonyApplication.getInstance().log(2, "LuaWidget", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * call the parent class method
     * @param key Key
     * @param value Value of the key
     */
    public final void setTableDirect(Object key, Object value) {
        super.setTable(key, value);
    }

    public void copyPropertiesFrom(LuaWidget source, HashSet<String> keys) {
        if (keys != null) {
            Iterator<String> it = keys.iterator();
            Hashtable map = source.map;
            synchronized (this) {
                this.copyingProperties = true;
                while (it.hasNext()) {
                    String key = it.next();
                    Object val = map.get(key);
                    if (val == null) {
                        val = LuaNil.nil;
                    }
                    setTable(key, val);
                }
                this.copyingProperties = false;
            }
        }
    }

    public void setSelectedFlag(Object args) {
        Object result = TableValues.valueAt(args, 0);
        if (result != null) {
            this.layoutDirtyFlag = (Boolean) result;
        }
    }

    public void setLayoutWeight(float weight) {
        if (this.state == ACTIVE_STATE) {
            View view = this.getWidget();
            if (view == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ChildLayout.GroupLayoutParams) {
                ((ChildLayout.GroupLayoutParams) layoutParams).layoutWeight = (int) weight;
                if (this.isFlexLike() && this.getWidget().getParent() instanceof ChildLayout) {
                    ((ChildLayout) this.getWidget().getParent()).relayoutPending = true;
                }
            }
        }
    }

    public void setLayoutStart(Object start, long dimensionUnit) {
        if (this.state == ACTIVE_STATE) {
            View view = this.getWidget();
            if (view == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ChildLayout.GroupLayoutParams) {
                if (dimensionUnit == -1L) {
                    ((ChildLayout.GroupLayoutParams) layoutParams).layoutStart = (Long) start;
                } else {
                    ((ChildLayout.GroupLayoutParams) layoutParams).layoutStart = ChildLayout.LayoutMath
                        .convertDimension((double) (Float) start, dimensionUnit);
                }
            }
        }
    }

    public void removeChildAt(int childIdx) {
        if (this.children == null) {
            return;
        }
        int cnt = this.childCount;
        LuaWidget children[] = this.children;
        if (childIdx == cnt - 1) {
            children[--this.childCount] = null;
        } else if (childIdx >= 0 && childIdx < cnt) {
            System.arraycopy(children, childIdx + 1, children, childIdx, cnt - childIdx - 1);
            cnt = this.childCount;
            this.childCount = cnt - 1;
            this.children[cnt - 1] = null;
        }
    }

    public void setHostContexts(AttachedJavascriptObject eventHost, ParentLayout animationHolder) {
        this.eventHost = eventHost;
        this.animationHolder = animationHolder;
    }

    public float getLayoutWeight() {
        if (this.state == ACTIVE_STATE) {
            View view = this.getWidget();
            if (view == null) {
                return -1.0F;
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ChildLayout.GroupLayoutParams) {
                return ((ChildLayout.GroupLayoutParams) layoutParams).layoutWeight;
            }
        }
        return -1.0F;
    }

    public void setLayoutEnd(Object end, long dimensionUnit) {
        if (this.state == ACTIVE_STATE) {
            View view = this.getWidget();
            if (view == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ChildLayout.GroupLayoutParams) {
                if (dimensionUnit == -1L) {
                    ((ChildLayout.GroupLayoutParams) layoutParams).layoutEnd = (Long) end;
                } else {
                    ((ChildLayout.GroupLayoutParams) layoutParams).layoutEnd = ChildLayout.LayoutMath
                        .convertDimension((double) (Float) end, dimensionUnit);
                }
            }
        }
    }

    /**
     * copy layout related table contents from another widget
     * @param widget
     */
    public void copyLayoutTables(LuaWidget widget) {
        synchronized (this) {
            this.copyingProperties = true;
            setTable(widthKey, widget.getTable(widthKey));
            setTable(heightKey, widget.getTable(heightKey));
            setTable(keyFirst, widget.getTable(keyFirst));
            setTable(keySecond, widget.getTable(keySecond));
            setTable(paddingKey, widget.getTable(paddingKey));
            setTable(bottomKey, widget.getTable(bottomKey));
            setTable(minWidthKey, widget.getTable(minWidthKey));
            setTable(maxWidthKey, widget.getTable(maxWidthKey));
            setTable(minHeightKey, widget.getTable(minHeightKey));
            setTable(maxHeightKey, widget.getTable(maxHeightKey));
            setTable(zIndexKey, widget.getTable(zIndexKey));
            setTable(centerXKey, widget.getTable(centerXKey));
            setTable(centerYKey, widget.getTable(centerYKey));
            setTable(flipEffectKey, widget.getTable(flipEffectKey));
            setTable(anchorPointKey, widget.getTable(anchorPointKey));
            applyLayoutTable();
            this.copyingProperties = false;
        }
    }

    public void applyTable(LuaTable animInfo, AnimationCallback animator, boolean z) {
        if (animInfo == null) {
            return;
        }
        playAnimation(animInfo, animator, z);
    }

    /**
     * Compares the current value of the given property with the stored one.
     * @param property changed property
     * @return true if the property changed
     */
    public boolean isLayoutChanged(int property) {
        Animator2 current = this.getGradient();
        boolean changed = false;
        if (current != null && this.animator2 != null) {
            switch (property) {
                case 29:
                    return hasGradientChanged(current, this.animator2);
                case 31:
                    return hasTransformChanged(current, this.animator2);
                case 32:
                    return current.getPrimaryValue() != this.animator2.getPrimaryValue()
                            ? true : changed;
                case 33:
                    return current.getSecondaryValue() != this.animator2.getSecondaryValue()
                            ? true : changed;
                case 34:
                    return current.getTertiaryValue() != this.animator2.getTertiaryValue() ? true : changed;
                default:
                    return false;
            }
        }
        return false;
    }

    public void setLayoutExtent(Object extent, long dimensionUnit) {
        if (this.state == ACTIVE_STATE) {
            View view = this.getWidget();
            if (view == null) {
                return;
            }

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ChildLayout.GroupLayoutParams) {
                if (dimensionUnit == -1L) {
                    ((ChildLayout.GroupLayoutParams) layoutParams).layoutExtent = (Long) extent;
                } else {
                    ((ChildLayout.GroupLayoutParams) layoutParams).layoutExtent = ChildLayout.LayoutMath.convertDimension(
                        (double) (Float) extent, dimensionUnit
                    );
                }
            }
        }
    }

    /**
     * @param widgetTable
     */
    public boolean hasValidWidgetType(Object widgetTable) {
        if (widgetTable != null && widgetTable != LuaNil.nil) {
            Object value = ((LuaTable) widgetTable).getTable(animEffectKey);
            if (value != LuaNil.nil) {
                String widgetType = (String) value;
                if (!widgetType.equalsIgnoreCase(defaultKey) && !widgetType.equalsIgnoreCase(excludedType2)
                        && !widgetType.equalsIgnoreCase("")) {
                    return true;
                }
            }
        }
        return false;
    }
}
