/*
 * Animates script-driven widgets and applies visual properties that arrive as Lua tables, and
 * keeps track of the widget's animations. Collapse and expand run as view Animations through
 * applyAnimation. Other animations go through an AnimatorSet that configureAnimator fills with
 * delay, duration and interpolator read in seconds, and its script callbacks are posted to the
 * main handler. Keyframe drivers are wrapped in AnimationEntry objects: createAnimationBridge adds
 * them to animationQueue and removeAnimation takes them out. The shared state field gates the
 * work: setProperty ignores input while it is UNSET_STATE, and animations start only when it
 * equals ACTIVE_STATE.
 */
package com.solvavo.api.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.TreeMap;
import widgets.AnimationCallback;
import widgets.AnimationDriver;
import widgets.AnimationKeyframe;
import widgets.ChildLayout;
import widgets.CollapseExpandAnimation;
import widgets.ContainerWidget;
import widgets.Duplicable;
import widgets.FocusTracker;
import widgets.FormContainer;
import widgets.LegacyAnimationBridge;
import widgets.ListContainer;
import widgets.ModernAnimationBridge;
import widgets.OverlayWidget;
import widgets.ParentLayout;
import widgets.ReverseInterpolator;
import widgets.TableValues;
import widgets.TransformSpec;
import widgets.WidgetHandle;
import widgets.WidgetNode;

public abstract class LuaWidget extends KonyJSObject
        implements WidgetNode, Duplicable, WidgetHandle, ChildLayout.ChildLayoutListener {
    /**
     * Lua table keys and property names. setProperty interns the incoming name and compares it
     * with these by ==, so a key matches only when it holds an interned string.
     */
    public static String animDelayKey;
    public static String heightKey;
    public static String delayKey;
    public static String animCallBacksKey;
    public static String animStartedKey;
    public static String interpolatorKey;
    public static String animationKey;
    public static String animEndedKey;
    public static String widthKey;
    public static String flexPositionKey;
    public static String durationKey;
    public static String animDurationKey;
    public static String childAnimationKey;
    public static String animationTableKey;
    public static String animationEventsCamelKey;
    public static String animationIdCamelKey;
    /**
     * Values of the state field; they must differ, or the UNSET and ACTIVE checks cannot be told
     * apart.
     */
    public static int UNSET_STATE;
    public static int ACTIVE_STATE;
    /**
     * Duration used for collapse/expand sets. applyAnimation replaces it when the table carries
     * durationKey.
     */
    public static int defaultDuration;
    /**
     * Written only by setAnimationMode, so it is shared by every widget.
     */
    public static int SHOW_MODE;
    public int state = UNSET_STATE;
    /**
     * When set, registerForAttach does not queue this widget.
     */
    public boolean hoverFlag = false;
    /**
     * Changed only by readRetainFlags, and only when the table holds a Boolean for the matching
     * key.
     */
    public boolean retainFlexPosition = false;
    public boolean retainContentAlignment = false;
    /**
     * Set to true once readRetainFlags has applied mirroring; nothing here resets it.
     */
    public boolean autoLayoutFlag = false;
    /**
     * Entries are added by createAnimationBridge and removed by removeAnimation.
     */
    public ArrayList<AnimationEntry> animationQueue = new ArrayList<>();

    /**
     * Maps a widget index to a child index in the layout by stepping over overlay children at or
     * before it. The bound grows as positionData grows. Example: overlays at children 0 and 2 and
     * input 1. Child 0 makes it 2, child 2 makes it 3, then child 3 ends the loop, so 3 is
     * returned, the second non-overlay child. Without a ChildLayout the input comes back
     * unchanged.
     */
    private int adjustIndexForOverlays(int positionData) {
        ChildLayout target = null;
        // A list container counts only when its view group is itself a ChildLayout.
        if (this instanceof ListContainer) {
            ViewGroup targetView = ((ListContainer) this).listLayout.getViewGroup();
            if (targetView instanceof ChildLayout) {
                target = (ChildLayout) targetView;
            }
        } else if (this instanceof ContainerWidget) {
            target = ((ContainerWidget) this).getContainerLayout();
        }

        if (target != null) {
            int childCount = target.getChildCount();
            // Оверлеи перед позицией не учитываются в индексе виджета
            for (int opt = 0; positionData >= opt && opt < childCount; ++opt) {
                if (target.getChildAt(opt) instanceof OverlayWidget.OverlayChild) {
                    ++positionData;
                }
            }
        }

        return positionData;
    }

    /**
     * Queues this widget on the static pending list only when tracking is enabled, a list instance
     * exists, the widget is active and hoverFlag is off.
     */
    private void registerForAttach() {
        if (KonyMain.widgetTrackingEnabled && ListContainer.getInstance() != null
                && this.state == ACTIVE_STATE && !this.hoverFlag) {
            ListContainer.getInstance();
            ListContainer.pendingWidgets.add(this);
        }

    }
    /**
     * Compares the animator's index and value arrays with the model's element by element, then
     * compares the repeat counts. The model arrays must be at least as long as the animator's.
     * When the animator has no indices, the result is false even if the repeat counts differ.
     */
    private boolean hasTransformChanged(TransformSpec animator, TransformSpec model) {
        int[] animatorIndices = animator.getIndices();
        int[] modelIndices = model.getIndices();
        float[] animatorTransformations = animator.getValues();
        float[] modelTransformations = model.getValues();
        if (animatorIndices != null) {

            for (int i = 0; i < animatorIndices.length; ++i) {
                if (animatorIndices[i] != modelIndices[i] || animatorTransformations[i] != modelTransformations[i]) {
                    return true;
                }
            }

            if (animator.getRepeatCount() != model.getRepeatCount()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies delay and duration from the table, attaches script start and end handlers, and
     * starts the animation on the widget's view. A null animation does nothing.
     */
    private void applyAnimation(Animation animation, LuaTable modelTable) {
        if (animation == null) {
            return;
        }

        Object startOffset = modelTable.getTable(delayKey);
        if (startOffset != LuaNil.nil) {
            // Here the values are taken as milliseconds, not seconds as in configureAnimator. A
            // Lua number such as 250.7 becomes 250. A non-nil value that is not a Double throws
            // ClassCastException.
            animation.setStartOffset(((Double) startOffset).intValue());
        }

        Object duration = modelTable.getTable(durationKey);
        if (duration != LuaNil.nil) {
            animation.setDuration(((Double) duration).intValue());
        }

        Object animationEvents = modelTable.getTable(animationEventsCamelKey);
        if (animationEvents != LuaNil.nil) {
            LuaTable eventTable = (LuaTable) animationEvents;
            // Handlers are read once, when the animation is set up, so later edits to the events
            // table have no effect on this run.
            final Object finalEvents2 = eventTable.getTable("animationEnd");
            final Object finalEvents1 = eventTable.getTable("animationStart");
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Both null and LuaNil.nil mean no handler. The script function receives this
                    // widget as its only argument.
                    if (finalEvents1 != null && finalEvents1 != LuaNil.nil) {
                        try {
                            ((Function) finalEvents1).execute(new Object[]{LuaWidget.this});
                        } catch (Exception ex) {
                            // A failing script handler is logged with its stack trace and does not
                            // stop the animation.
                            KonyApplication.getLogger().log(2, "LuaWidget",
                                    Log.getStackTraceString(ex));
                        }

                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (finalEvents2 != null && finalEvents2 != LuaNil.nil) {
                        try {
                            ((Function) finalEvents2).execute(new Object[]{LuaWidget.this});
                        } catch (Exception ex) {
                            KonyApplication.getLogger().log(2, "LuaWidget",
                                    Log.getStackTraceString(ex));
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            // The listener is attached only when an events table is present.
            animation.setAnimationListener(listener);
        }

        // When the widget is not active, the animation is configured but never started.
        if (this.state == ACTIVE_STATE) {
            this.getWidget().startAnimation(animation);
        }
    }

    /**
     * Maps 1 to BOUNDS, 2 to PADDED_BOUNDS and any other value to BACKGROUND. Outline providers
     * came with API 21, so older devices do nothing.
     */
    private void setOutlineType(int value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        View targetWidget = this.getWidget();
        if (targetWidget != null) {
            targetWidget.setOutlineProvider(value == 1 ? ViewOutlineProvider.BOUNDS : (value == 2 ? ViewOutlineProvider.PADDED_BOUNDS : ViewOutlineProvider.BACKGROUND));
        }
    }

    /**
     * Reads the two retain flags, then mirrors the layout when shouldMirror asks for it. A null
     * table is ignored.
     */
    private void readRetainFlags(LuaTable table) {
        if (table == null) {
            return;
        }

        Object eventHandler = table.getTable("retainFlexPositionProperties");
        if (eventHandler != LuaNil.nil && eventHandler instanceof Boolean) {
            this.retainFlexPosition = (Boolean) eventHandler;
        }

        // Values that are not Boolean leave the current flag as it was.
        Object anim = table.getTable("retainContentAlignment");
        if (anim != LuaNil.nil && anim instanceof Boolean) {
            this.retainContentAlignment = (Boolean) anim;
        }

        // The reordered flex position is written back into the same table, so the caller's table
        // is changed.
        if (this.shouldMirror()) {
            this.swapTables();
            Object flex = table.getTable(flexPositionKey);
            if (flex != LuaNil.nil) {
                flex = this.reorderInsets(flex);
                table.setTable(flexPositionKey, flex);
            }

            this.autoLayoutFlag = true;
        }

    }

    /**
     * Builds a collapse or expand AnimationSet from the animationId entry, compared
     * case-insensitively. Any other id, or none, returns without animating. The parent and its
     * view must exist, and the id must be a String.
     */
    private void startCollapseExpand(LuaTable table) {
        View widget = this.getWidget();
        Object animationId = table.getTable(animationIdCamelKey);
        if (animationId != LuaNil.nil) {
            AnimationSet composite;
            if (((String) animationId).equalsIgnoreCase("Collapse")) {
                composite = new AnimationSet(KonyMain.getActivityContext(), null);
                // The widget is measured first: its width is capped at the parent's measured width
                // and its height is unconstrained, so it has a fresh measured size before the
                // animation is built.
                widget.measure(View.MeasureSpec.makeMeasureSpec(this.getParent().getWidget().getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                CollapseExpandAnimation collapseAnimation = new CollapseExpandAnimation(widget, false);
                composite.addAnimation(collapseAnimation);
            } else {
                if (!((String) animationId).equalsIgnoreCase("Expand")) {
                    return;
                }

                composite = new AnimationSet(KonyMain.getActivityContext(), null);
                widget.measure(View.MeasureSpec.makeMeasureSpec(this.getParent().getWidget().getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                CollapseExpandAnimation anim = new CollapseExpandAnimation(widget, true);
                composite.addAnimation(anim);
                // Only Expand gets a linear interpolator; Collapse keeps the set's default.
                LinearInterpolator interpolator = new LinearInterpolator();
                composite.setInterpolator(interpolator);
            }

            // The default duration is set first so that applyAnimation can override it from the
            // table.
            composite.setDuration(defaultDuration);
            this.applyAnimation(composite, table);
        }

    }

    /**
     * Walks the child tree depth first. Every child that has a childAnimationKey entry and a view
     * gets resetTranslationX. Nested ParentLayout children are entered whether or not that
     * condition held.
     */
    private void updateChildren(ParentLayout layoutParent) {
        for (LuaWidget widget : layoutParent.children) {
            if (widget.getTable(childAnimationKey) != LuaNil.nil && widget.getWidget() != null) {
                widget.resetTranslationX();
            }

            if (widget instanceof ParentLayout) {
                this.updateChildren((ParentLayout) widget);
            }
        }

    }

    /**
     * Configures and starts an AnimatorSet from the model table. iteratorReversed wraps the chosen
     * interpolator in ReverseInterpolator, and animationContext, when non-null, replaces the
     * widget's view as the target.
     */
    private void configureAnimator(AnimatorSet composite, LuaTable modelTable, final AnimationCallback mCallback,
                                   boolean iteratorReversed, Object animationContext) {
        // Runs before the null check, so the state is saved even when there is nothing to animate.
        saveAnimationState();
        if (composite == null) {
            return;
        }

        // Настройка задержки
        Object delayObj = TableValues.getValueOrDefault(modelTable.getTable(animDelayKey), 1);
        // The value is in seconds. 0.25 gives 250 ms; a negative value leaves the delay at 0.
        long delay = 0L;
        if (delayObj != null) {
            double delaySeconds = (Double) delayObj;
            if (delaySeconds >= 0.0d) {
                delay = (long) (1000 * delaySeconds);
            }
        }
        composite.setStartDelay(delay);

        // Настройка длительности
        Object durationObj = TableValues.getValueOrDefault(modelTable.getTable(animDurationKey), 1);
        double durationSeconds;
        // The assignment runs only when the value is non-null. A missing or negative duration
        // falls back to 1000 ms, and 1.5 gives 1500 ms.
        if (durationObj == null || (durationSeconds = (Double) durationObj) < 0.0d) {
            composite.setDuration(1000L);
        } else {
            composite.setDuration((long) (1000 * durationSeconds));
        }

        // Настройка интерполятора
        Object interpolatorObj = TableValues.getValueOrDefault(modelTable.getTable(interpolatorKey), 1);
        TimeInterpolator baseInterpolator;

        if (interpolatorObj != null) {
            // Codes 0, 1 and 2 pick accelerate, decelerate and accelerate-decelerate; any other
            // code, or none, picks linear. A fraction such as 1.9 truncates to 1.
            int interpolatorType = ((Double) interpolatorObj).intValue();
            switch (interpolatorType) {
                case 0:
                    baseInterpolator = iteratorReversed ? new ReverseInterpolator(new AccelerateInterpolator())
                            : new AccelerateInterpolator();
                    break;
                case 1:
                    baseInterpolator = iteratorReversed ? new ReverseInterpolator(new DecelerateInterpolator())
                            : new DecelerateInterpolator();
                    break;
                case 2:
                    baseInterpolator = iteratorReversed ? new ReverseInterpolator(new AccelerateDecelerateInterpolator())
                            : new AccelerateDecelerateInterpolator();
                    break;
                default:
                    baseInterpolator = iteratorReversed ? new ReverseInterpolator(new LinearInterpolator())
                            : new LinearInterpolator();
                    break;
            }
        } else {
            baseInterpolator = iteratorReversed ? new ReverseInterpolator(new LinearInterpolator())
                    : new LinearInterpolator();
        }
        composite.setInterpolator(baseInterpolator);

        // Добавление listener'а
        final LuaTable modelTableCopy = modelTable;
        composite.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The Java callback runs before any script callback is queued.
                if (mCallback != null) {
                    mCallback.onStart();
                }

                // Обработка события onAnimationStart
                Object animationStartedCallback = null;
                Object animStartedObj = modelTableCopy.getTable(animCallBacksKey);
                if (animStartedObj != LuaNil.nil) {
                    animationStartedCallback = ((LuaTable) animStartedObj).getTable(animStartedKey);
                }

                // The script callback is not run here. It is posted to the main handler as message
                // 1, with this widget under "key0", so it runs later. The state is checked when
                // the event fires, not when the animation was configured.
                if (animationStartedCallback != null && animationStartedCallback != LuaNil.nil
                        && state == ACTIVE_STATE) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = animationStartedCallback;
                    Bundle msgData = new Bundle(1);
                    // putSerializable requires a Serializable, so this compiles only because
                    // LuaWidget is Serializable through its supertypes.
                    msgData.putSerializable("key0", LuaWidget.this);
                    msg.setData(msgData);
                    KonyMain.getMainHandler().sendMessage(msg);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Обработка события onAnimationEnd
                Object animationEndedCallback = null;
                Object animEndedObj = modelTableCopy.getTable(animCallBacksKey);
                if (animEndedObj != LuaNil.nil) {
                    animationEndedCallback = ((LuaTable) animEndedObj).getTable(animEndedKey);
                }

                if (animationEndedCallback != null && animationEndedCallback != LuaNil.nil
                        && state == ACTIVE_STATE) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = animationEndedCallback;
                    Bundle msgData = new Bundle(1);
                    msgData.putSerializable("key0", LuaWidget.this);
                    msg.setData(msgData);
                    KonyMain.getMainHandler().sendMessage(msg);
                }

                // Отложенная обработка после окончания анимации
                LuaWidget.this.getWidget().post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == ACTIVE_STATE) {
                            LuaWidget.this.saveAnimationStateLater();
                        }
                    }
                });

                if (mCallback != null) {
                    mCallback.onEnd();
                }
            }
        });

        // Запуск анимации
        if (state == ACTIVE_STATE) {
            if (animationContext == null) {
                composite.setTarget(getWidget());
            } else {
                composite.setTarget(animationContext);
            }
            composite.start();
        }
    }

    /**
     * Applies properties that need work beyond storing them. Input is ignored while the state is
     * UNSET_STATE. The key must be a String, and interning it makes the == comparisons with the
     * static keys valid.
     */
    private void setProperty(Object key, Object value) {
        if (this.state != UNSET_STATE) {
            String propertyName = ((String) key).intern();
            if (propertyName == animationTableKey && value != LuaNil.nil) {
                setupFromTable((LuaTable) value);
            }

            if (propertyName == animationKey && value != LuaNil.nil) {
                this.playAnimations();
            }

            if (propertyName == widthKey && value != LuaNil.nil) {
                // Width and height are percentages of the parent's measured size: 50 with a 720 px
                // parent gives 360 px. The parent's view must exist.
                double width = (Double) value / 100.0D;
                double desiredWidth = this.getParent().getWidget().getMeasuredWidth();
                this.setPixelWidth((int) (width * desiredWidth));
            }

            if (propertyName == heightKey && value != LuaNil.nil) {
                double height = (Double) value / 100.0D;
                double desiredHeight = this.getParent().getWidget().getMeasuredHeight();
                this.setPixelHeight((int) (height * desiredHeight));
            }

        }
    }

    /**
     * Converts the value from dp to px with TransformSpec.dpToPx. Elevation exists only from API
     * 21, so older devices do nothing.
     */
    private void setElevation(int elevation) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        View widget = this.getWidget();
        if (widget != null) {
            widget.setElevation(TransformSpec.dpToPx(elevation));
        }
    }

    /**
     * Maps alpha in 0..1 to 0..255 through a truncated percent: 0.5 gives 50, which gives 127. A
     * ViewGroup is handled by first recursing into its children and then its own background. Views
     * of other types are left unchanged.
     */
    private void applyAlpha(View view, float alpha) {
        int alphaValue = percentToAlpha((int) (100.0F * alpha));
        if (view instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup) view;

            for (int i = 0; i < rootView.getChildCount(); ++i) {
                View childView = rootView.getChildAt(i);
                this.applyAlpha(childView, alpha);
            }

            // Returning here ends only this call; the children have already been processed.
            if (rootView.getBackground() == null) {
                return;
            }

            rootView.getBackground().setAlpha(alphaValue);
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (imageView.getDrawable() != null) {
                imageView.getDrawable().setAlpha(alphaValue);
            }

            if (imageView.getBackground() == null) {
                return;
            }

            imageView.getBackground().setAlpha(alphaValue);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // withAlpha replaces the alpha of every state color in the list while keeping each RGB
            // value.
            textView.setTextColor(textView.getTextColors().withAlpha(alphaValue));
            if (textView.getBackground() == null) {
                return;
            }

            textView.getBackground().setAlpha(alphaValue);
        } else {
            if (!(view instanceof EditText)) {
                return;
            }

            EditText editView = (EditText) view;
            editView.setTextColor(editView.getTextColors().withAlpha(alphaValue));
            if (editView.getBackground() == null) {
                return;
            }

            editView.getBackground().setAlpha(alphaValue);
        }

    }

    public static void setAnimationMode(int mode) {
        LuaWidget.SHOW_MODE = mode;
    }

    /**
     * Delegates to widget1's resolveTarget; widget1 must not be null.
     */
    public static LuaWidget getCommonParent(LuaWidget widget1, LuaWidget widget2) {
        return widget1.resolveTarget(widget2);
    }

    /**
     * Picks the bridge implementation by API level, 14 or higher getting the modern one, and
     * queues it with its keyframes. The callbacks land in the entry's firstArgument and endData,
     * in that order.
     */
    private AnimationDriver createAnimationBridge(SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> context,
                                                  Object successCallback, Object errorCallback) {
        AnimationDriver bridgeAnimation;
        if (KonyMain.apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bridgeAnimation = new ModernAnimationBridge(this);
        } else {
            bridgeAnimation = new LegacyAnimationBridge(this);
        }

        AnimationEntry entry = this.new AnimationEntry(bridgeAnimation, context, successCallback, errorCallback);
        this.animationQueue.add(entry);
        return bridgeAnimation;
    }

    /**
     * The entry leaves the queue before cancelAnimation sees it, and its keyframe reference is
     * dropped afterwards. A null entry is ignored.
     */
    private void removeAnimation(AnimationEntry entry, boolean reverseFlag) {
        if (entry != null) {
            this.animationQueue.remove(entry);
            this.cancelAnimation(entry, reverseFlag);
            if (entry.keyframes != null) {
                entry.keyframes = null;
            }
        }
    }

    /**
     * Sends a spoken announcement. It returns early when accessibility is off, the message is null
     * or there is no activity context. The source view is the one passed in, else the focused
     * widget, else the first active form widget, else the activity's active view; when none exists
     * nothing is sent.
     */
    public static void announceForAccessibility(String message, View widget) {
        // "accessibility" is the value of Context.ACCESSIBILITY_SERVICE.
        AccessibilityManager manager = (AccessibilityManager) KonyMain.getAppContext().getSystemService("accessibility");
        if (!manager.isEnabled()) {
            return;
        }

        if (message == null) {
            return;
        }

        KonyMain activeContext = KonyMain.getActContext();
        if (activeContext == null) {
            return;
        }

        if (widget == null && FocusTracker.hasFocusedWidget()) {
            widget = FocusTracker.getInstance().getFocusedWidget();
        }

        if (widget == null) {
            Object[] activeWidgetsInContainer = FormContainer.getActiveWidgets();
            if (activeWidgetsInContainer != null && activeWidgetsInContainer.length > 0 && activeWidgetsInContainer[0] != null) {
                LuaWidget activeWidget = (LuaWidget) activeWidgetsInContainer[0];
                widget = activeWidget.getWidget();
            }
        }

        if (widget == null) {
            widget = activeContext.getActiveView();
        }

        if (widget == null) {
            return;
        }

        // TYPE_ANNOUNCEMENT exists only from API 16, so older devices send a focus event that
        // carries the text.
        AccessibilityEvent event = AccessibilityEvent.obtain(KonyMain.apiLevel < Build.VERSION_CODES.JELLY_BEAN ? AccessibilityEvent.TYPE_VIEW_FOCUSED : AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(message);
        event.setEnabled(true);
        event.setClassName(widget.getClass().getName());
        event.setPackageName(KonyMain.getActContext().getPackageName());
        // The compat record wraps the same event, so the source set through it goes out with the
        // event below.
        AccessibilityRecordCompat record = new AccessibilityRecordCompat(event);
        record.setSource(widget);
        manager.sendAccessibilityEvent(event);
    }

    /**
     * Clamps a percent to 0..100 and scales it with integer math: 100 gives 255 and 50 gives 127,
     * since 12750 / 100 truncates.
     */
    private static int percentToAlpha(int percent) {
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }

        int alpha = percent * 255 / 100;
        return alpha;
    }

    /**
     * Adds up the left offsets through the parent chain until the parent is the root view; the
     * root's own offset is not included. Example: left 10 inside a parent at 30 whose parent is
     * the root gives 40. Every ancestor below the root must be a View.
     */
    private int getAbsoluteLeft(View widget) {
        return widget.getParent() == widget.getRootView() ? widget.getLeft() : widget.getLeft() + this.getAbsoluteLeft((View) widget.getParent());
    }

    /**
     * Pairs a keyframe driver with its keyframes and two callback objects. The keyframes map an
     * int key to a TreeMap, so Float positions iterate in ascending order.
     */
    public class AnimationEntry {
        public AnimationDriver animation;
        public Object firstArgument;
        public Object endData;
        public SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes;

        public AnimationEntry(AnimationDriver animation, SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyFrames,
                              Object firstArgument, Object endData) {
            this.animation = animation;
            this.firstArgument = firstArgument;
            this.endData = endData;
            this.keyframes = keyFrames;
        }
    }
}
