/*
 * Animates the Android view behind a scripted widget using settings read from a Lua table, and
 * relays touch events for that view. playAnimation reads an animation id and an effect name from
 * the table. On HONEYCOMB and later it mostly builds property animators for runAnimatorSet or
 * configureAnimator; otherwise it builds view animations for startAnimation2, which reads delay,
 * duration and interpolator from the same table. Start and end events go to an optional Java
 * AnimationCallback and, as main-handler messages, to script callbacks found under
 * animCallBacksKey, but only while state equals ACTIVE_STATE. Other helpers set an outline,
 * compare gradient settings, substitute defaults for certain keys, and install one touch listener
 * that checks animatingFlag.
 */
package com.solvavo.api.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import internal.AnimationFactory;
import internal.AnimationHolder;
import internal.AnimationCallback;
import internal.Animator2;
import internal.ChildLayout;
import internal.CollapseExpandAnimation;
import internal.Duplicable;
import internal.FlipAnimation;
import internal.OutlineFactory;
import internal.ParentLayout;
import internal.ReverseInterpolator;
import internal.RotationAnimation;
import internal.ViewContext;
import internal.WidgetContext;
import internal.WidgetNode;
import internal.WidgetNode2;

public abstract class LuaWidget extends KonyJSObject implements WidgetNode,Duplicable,WidgetNode2,
        ChildLayout.ChildLayoutListener {

    // Widget State Constants
    public static int ACTIVE_STATE;

    /**
     * Compared against ACTIVE_STATE before script callbacks are posted, before a view animation is
     * started and before applyAlpha runs, so a widget left in UNSET_STATE never starts view
     * animations.
     */
    public int state = UNSET_STATE;


    /**
     * Read by the touch listener: while true, touches are forwarded but never consumed, and
     * ACTION_CANCEL is dropped.
     */
    public boolean animatingFlag = false;

    /**
     * Duration of the collapse or expand sets built from the animation id in playAnimation;
     * effect-based animations take their duration from the table instead.
     */
    public static int defaultDuration;
    /**
     * Effect names below are matched case-insensitively with equalsIgnoreCase, while the callback,
     * duration, delay and interpolator keys are used as lookup keys in the animation table.
     */
    public static String fadeKey;


    public static String collapseKey;
    public static String expandKey;

    public static String animStartedKey;
    public static String animEndedKey;

    public static String animCallBacksKey;

    public static String animEffectKey;

    public static String animDurationKey;

    public static String animDelayKey;

    /**
     * The table holds this as a number, read as a Double and truncated, so 2.0 selects case 2 in
     * startAnimation2.
     */
    public static String interpolatorKey; // key for integer
    public static String flipEffectKey;
    public static String flipCcwKey;
    public static String flipCwKey;
    public static String animationIdCamelKey;

    public static String anchorPointKey;
    public static String defaultKey;

    public static String excludedType2;



    /**
     * Compared by reference in resolveTarget to decide whether a target widget shares this
     * widget's parent.
     */
    public ParentLayout parentLayout;
    public ViewContext bindingTarget;
    public WidgetContext controller;

    /**
     * Created at most once by attachTouchListener; the null check there keeps later calls from
     * replacing it.
     */
    public View.OnTouchListener touchListener;

    public static String fadeInType;


    /**
     * Filled by saveAnimationState just before each view animation starts.
     */
    private int savedHeight;

    private float alphaValue;

    /**
     * Only runs on HONEYCOMB and later, where View.getAlpha exists; on older versions both fields
     * keep their previous values.
     */
    private void saveAnimationState() {
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            savedHeight = getHeightValue();
            alphaValue = getWidget().getAlpha();
        }
    }



    /**
     * Does nothing; a subclass may override it, since it is public and not final.
     */
    public void onDataChanged(Object value) {

    }

    public void onEvent(Object value,int val1,Object val2) {

    }


    /**
     * Two lookups run in sequence: an id-based collapse or expand, which does not return, then an
     * effect-based animation. A table with both keys therefore reaches both. Each effect branch
     * returns after starting its animation, except where noted, and a missing effect key only
     * fires the Java callback's start and end at once.
     */
    private void playAnimation(final LuaTable table, final AnimationCallback callback, final boolean reverse) {
        final View widget = this.getWidget();
        Object animId = table.getTable(animationIdCamelKey);
        // The id, when present, must be a String, because it is cast without a type check.
        if (animId != LuaNil.nil) {
            String id = (String) animId;
            if (id.equalsIgnoreCase(collapseKey)) {

                // Measuring the widget before the collapse or expand animation is built gives it a
                // current measured size.
                AnimationSet animSet = new AnimationSet(KonyMain.getActivityContext(), null);

                // Width is limited to the parent's measured width (AT_MOST), for example at most
                // 480 pixels under a 480-pixel parent, or 0 when there is no parent. Height is
                // UNSPECIFIED, so the measured height is the full content height.
                widget.measure(View.MeasureSpec.makeMeasureSpec(getParent() != null ? getParent().getWidget().getMeasuredWidth():0,
                        View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


                CollapseExpandAnimation anim = new CollapseExpandAnimation(widget, false);
                animSet.addAnimation(anim);
                animSet.setDuration(defaultDuration);
                applyAnimation(animSet, table);
            } else if (id.equalsIgnoreCase(expandKey)) {
                AnimationSet animSet = new AnimationSet(KonyMain.getActivityContext(), null);

                widget.measure(View.MeasureSpec.makeMeasureSpec(getParent() != null ? getParent().getWidget().getMeasuredWidth():0,
                        View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


                CollapseExpandAnimation anim = new CollapseExpandAnimation(widget, true);
                animSet.addAnimation(anim);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(defaultDuration);
                applyAnimation(animSet, table);
            }
        }

        // Reached even after the id branch above, so the effect key is still honoured.
        Object animationKey = table.getTable(animEffectKey);
        if (animationKey != LuaNil.nil) {

            String animationEffect = (String) animationKey;

            if (animationEffect.equalsIgnoreCase(fadeKey)) {
                // Below HONEYCOMB the fade branch does not return and falls through to the
                // AnimationFactory fallback after the chain.
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    AnimatorSet set = new AnimatorSet();
                    // Fades from fully opaque to transparent; the fade-in branch below runs the
                    // same range from 0 to 1.
                    set.play(ObjectAnimator.ofFloat(this.getWidget(), "alpha", 1.0f, 0f));
                    runAnimatorSet(set, table, callback, reverse);
                    return;
                }
            }else if (animationEffect.equalsIgnoreCase(fadeInType)) {
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    AnimatorSet set = new AnimatorSet();
                    set.play(ObjectAnimator.ofFloat(this.getWidget(), "alpha", 0f, 1.0f));
                    runAnimatorSet(set, table, callback, reverse);
                    return;
                }
            } else if (animationEffect.equalsIgnoreCase(flipCwKey)) {
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {

                    AnimatorSet flipAnim = new AnimatorSet();
                    ObjectAnimator animY;
                    // Clockwise turns to -90 degrees and reversed to +90; the counter-clockwise
                    // branch uses the opposite signs.
                    if (reverse) {
                         animY = ObjectAnimator.ofFloat(this.getWidget(), "rotationY", 0f, 90f);
                    } else {
                        animY = ObjectAnimator.ofFloat(this.getWidget(), "rotationY", 0f, -90f);
                    }
                    ObjectAnimator animScaleX = ObjectAnimator.ofFloat(this.getWidget(), "scaleX", 1.0f, 0.4f);

                    ObjectAnimator animScaleY = ObjectAnimator.ofFloat(this.getWidget(), "scaleY", 1.0f, .9f);

                    // The pivot is put at the view centre using integer division, so a 201 by 100
                    // view pivots at (100, 50).
                    widget.setPivotX(widget.getMeasuredWidth() / 2);
                    widget.setPivotY(widget.getMeasuredHeight() / 2);

                    // The rotation runs together with a shrink to 40% width and 90% height, giving
                    // a turn-away effect.
                    flipAnim.playTogether(animY, animScaleX, animScaleY);

                    runAnimatorSet(flipAnim, table, callback, reverse);
                    return;

                } else {
                    // Pre-HONEYCOMB path: the view is measured first and FlipAnimation is given
                    // the same angles as the property path.
                    widget.measure(View.MeasureSpec.makeMeasureSpec(getParent() != null ? getParent().getWidget().getMeasuredWidth():0,
                            View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    AnimationSet flipAnim = new AnimationSet(KonyMain.getActivityContext(), null);
                    android.view.animation.Animation flipAnimation;
                    if (reverse) {
                        flipAnimation = new FlipAnimation(widget, 0, 90);
                    } else {
                        flipAnimation = new FlipAnimation(widget, 0, -90);

                    }

                    flipAnim.addAnimation(flipAnimation);
                    // The single FlipAnimation is started directly, not the AnimationSet that
                    // wraps it.
                    startAnimation2(flipAnimation, table, callback,reverse);
                    return;
                }
            } else if (animationEffect.equalsIgnoreCase(flipCcwKey)) {

                if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {

                    AnimatorSet flipAnim = new AnimatorSet();
                    ObjectAnimator animY;
                    if (reverse) {
                        animY = ObjectAnimator.ofFloat(this.getWidget(), "rotationY", 0f, -90f);
                    } else {
                        animY = ObjectAnimator.ofFloat(this.getWidget(), "rotationY", 0f, 90f);
                    }
                    ObjectAnimator animScaleX = ObjectAnimator.ofFloat(this.getWidget(), "scaleX", 1.0f, 0.4f);

                    ObjectAnimator animScaleY = ObjectAnimator.ofFloat(this.getWidget(), "scaleY", 1.0f, .9f);

                    widget.setPivotX(widget.getMeasuredWidth() / 2);
                    widget.setPivotY(widget.getMeasuredHeight() / 2);

                    flipAnim.playTogether(animY, animScaleX, animScaleY);

                    runAnimatorSet(flipAnim, table, callback, reverse);
                    return;

                } else {

                    widget.measure(View.MeasureSpec.makeMeasureSpec(getParent() != null ? getParent().getWidget().getMeasuredWidth():0,
                            View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    AnimationSet flipAnim = new AnimationSet(KonyMain.getActivityContext(), null);
                    android.view.animation.Animation flipAnimation;
                    if (reverse) {
                        flipAnimation = new FlipAnimation(widget, 0, -90);
                    } else {
                        flipAnimation = new FlipAnimation(widget, 0, 90);

                    }
                    flipAnim.addAnimation(flipAnimation);
                    startAnimation2(flipAnimation, table, callback,reverse);
                    return;

                }
            } else if (animationEffect.equalsIgnoreCase("Rotate0To90CW")) {
                AnimationSet animSet = new AnimationSet(KonyMain.getActivityContext(), null);


                // This branch starts the rotation itself, while the three rotation branches below
                // start the wrapping set.
                Animation animation = new RotationAnimation(widget, 0, 90);

                animSet.addAnimation(animation);

                startAnimation2(animation, table, callback,reverse);
                return;
            } else if (animationEffect.equalsIgnoreCase("Rotate0To90CCW")) {
                AnimationSet animSet = new AnimationSet(KonyMain.getActivityContext(), null);

                Animation animation = new RotationAnimation(widget, 0, 90);

                animSet.addAnimation(animation);
                // The counter-clockwise variant reuses the 0 to 90 rotation and sets a
                // ReverseInterpolator on the set.
                animSet.setInterpolator(new ReverseInterpolator());

                startAnimation2(animSet, table, callback,reverse);
                return;
            } else if (animationEffect.equalsIgnoreCase("RotateFrom90To0CW")) {
                AnimationSet animSet = new AnimationSet(KonyMain.getActivityContext(), null);

                Animation animation = new RotationAnimation(widget, -90, 0);

                animSet.addAnimation(animation);

                startAnimation2(animSet, table, callback,reverse);
                return;
            } else if (animationEffect.equalsIgnoreCase("RotateFrom90To0CCW")) {
                AnimationSet animSet = new AnimationSet(KonyMain.getActivityContext(), null);
                Animation animation = new RotationAnimation(widget, -90, 0);
                animSet.addAnimation(animation);
                animSet.setInterpolator(new ReverseInterpolator());
                startAnimation2(animSet, table, callback,reverse);
                return;
            } else if (animationEffect.equalsIgnoreCase(collapseKey)) {

                widget.measure(View.MeasureSpec.makeMeasureSpec(getParent() != null ? getParent().getWidget().getMeasuredWidth():0,
                        View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    AnimatorSet set = new AnimatorSet();
                    // Animates a "height" property on this object rather than on the view, so
                    // ObjectAnimator calls a setHeight(int) setter on this class. This is why
                    // configureAnimator is passed this instead of null. The height goes from the
                    // current view height down to 0.
                    set.play(ObjectAnimator.ofInt(this, "height", this.getWidget().getHeight(), 0));
                    configureAnimator(set, table, callback, reverse, this);
                    return;

                } else {


                    AnimationSet animSet = new AnimationSet(KonyMain.getActivityContext(), null);


                    Animation collapseExpandAnim = new CollapseExpandAnimation(widget, false);


                    animSet.addAnimation(collapseExpandAnim);


                    startAnimation2(animSet, table, callback, reverse);
                    return;

                }

            } else if (animationEffect.equalsIgnoreCase(expandKey)) {

                widget.measure(View.MeasureSpec.makeMeasureSpec(getParent() != null ? getParent().getWidget().getMeasuredWidth():0,
                        View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    AnimatorSet set = new AnimatorSet();
                    // Grows from 0 to getHeightValue(), the height this object reports, not the
                    // view's current height.
                    set.play(ObjectAnimator.ofInt(this, "height", 0, this.getHeightValue()));
                    configureAnimator(set, table, callback, reverse, this);
                    return;
                } else {

                    AnimationSet animSet = new AnimationSet(KonyMain.getActivityContext(), null);

                    Animation collapseExpandAnim = new CollapseExpandAnimation(widget, true);

                    animSet.addAnimation(collapseExpandAnim);

                    startAnimation2(animSet, table, callback, reverse);
                    return;
                }

            } else if (animationEffect.equalsIgnoreCase(defaultKey) || animationEffect.equalsIgnoreCase(excludedType2) || animationEffect.equalsIgnoreCase("")) {
                if (callback != null) {
                    callback.onStart();
                    callback.onEnd();
                }
                return;
            }  else {
                if (KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    // Unknown names are first looked up as a property animator; a null result, or
                    // a version below HONEYCOMB, falls through to the view-animation lookup.
                    AnimatorSet animatorSet = AnimationFactory.createAnimatorSet(animationEffect);
                    if(animatorSet != null){
                        runAnimatorSet(animatorSet,table,callback,reverse);
                        return;
                    }
                }
            }

            // Fallback to a view animation looked up by effect name
            Animation anim = AnimationFactory.createAnimation(animationEffect);

            startAnimation2(anim, table, callback,reverse);

        } else {
            if (callback != null) {
                callback.onStart();
                callback.onEnd();
            }
        }
    }


    /**
     * When the target has a different parentLayout, this widget updates its children from the
     * target's layout and returns itself; otherwise it returns the target.
     */
    private LuaWidget resolveTarget(LuaWidget targetWidget) {
        if(targetWidget.parentLayout != parentLayout){
            updateChildren(targetWidget.parentLayout);
            return this;
        }
        else{
            return targetWidget;
        }
    }

    private void applyOutline(LuaTable outlineParam) {
        // Outlines need LOLLIPOP or later, so on older versions the call returns without changes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return;
        }

        View widget = getWidget();
        if(widget != null){
            // The provider is built from the table's backing map together with this widget, and
            // clipping makes the view's drawing follow that outline.
            widget.setOutlineProvider(OutlineFactory.create(outlineParam.map,this));
            widget.setClipToOutline(true);
        }
    }

    private void runAnimatorSet(AnimatorSet set, LuaTable table, AnimationCallback callback, boolean reverse) {

        // Passing null as the last argument marks an animator that targets the view; the collapse
        // and expand branches instead pass this widget for their height animation.
        configureAnimator(set, table, callback, reverse, null);
    }

    /**
     * Returns either the given value or a replacement default, and notifies the controller when
     * the result is a real value.
     */
    private Object resolveValue(String key, Object value) {

        // keys are compared by reference
        if (key == flipEffectKey) {
            // Any value given for the flip key is replaced by a fresh AnimationHolder.
            value = new AnimationHolder();

        } else if (key == LuaWidget.anchorPointKey) {
            // The anchor point is replaced by a table with x and y both at 0.5, the centre of the
            // widget.
            LuaTable point = new com.solvavo.vm.LuaTable();
            value = point;
            point.setTable("x",0.5d);
            point.setTable("y",0.5d);

        }
        // The notification needs a value that is neither nil nor null and needs both controller
        // and bindingTarget to be set; otherwise the value is still returned.
        if (value != LuaNil.nil && value != null && controller != null && bindingTarget != null) {
            controller.notifyValueChanged(getWidgetType(), key);
        }
        return value;


    }

    /**
     * Returns true when the second animator differs from the first in a way that matters for its
     * type.
     */
    private boolean hasGradientChanged(Animator2 animator,Animator2 animator2) {

        // For "ms_gradient", each colour and stop position is compared index by index over the
        // first animator's colour array, and then the angle. For example, colours {red, blue}
        // against {red, green} return true at index 1.
        if (animator.getType().equals("ms_gradient")) {
            int unChangedColors[] = animator.getColors();
            int changedColors[] = animator2.getColors();

            float unChangedPositions[] = animator.getPositions();

            float changedPositions[] = animator2.getPositions();
            // When the first animator has no colours, only the angle decides.
            if (unChangedColors != null) {
                for (int i = 0; i < unChangedColors.length; i++) {
                    if ((unChangedColors[i] != changedColors[i]) || (unChangedPositions[i] != changedPositions[i])) {
                        return true;
                    }
                }
            }
            if (animator.getAngle() != animator2.getAngle()) {
                return true;
            }

        } else {
            // Every non-gradient type is compared by radius alone.
            if (animator.getRadius() != animator2.getRadius()) {
                return true;
            }
        }

        return false;
    }

    private void applyToChildren(LuaWidget node) {  //only for parent widgets
        // The node must be a ParentLayout; any other type throws ClassCastException here.
        ParentLayout layout = (ParentLayout)node;
        ArrayList<LuaWidget> children = layout.children;
        // The size is read once, so the loop covers exactly the children present at the start.
        int len = children.size();

        for (int i = 0; i < len; i++) {
             LuaWidget child = children.get(i);
           notifyScrollPosition(child);

        }
    }

    /**
     * Configures a view animation from the table, attaches listeners that relay start and end, and
     * starts it only while the widget is active.
     */
    private void startAnimation2(final Animation anim, final LuaTable table, final AnimationCallback animCallback, final boolean reverse) {
        // Height and alpha are recorded before the null check, so they are saved even when there
        // is nothing to run.
        saveAnimationState();
        if (anim == null) {
            return;
        }

        Object obj = table.getTable(animDelayKey);
        if (obj != LuaNil.nil) {
            // Delay and duration are given in seconds and converted to milliseconds, so 0.25
            // becomes a 250 ms start offset. A negative or missing delay becomes 0.
            double millis = (Double) obj;
            if (millis >= 0) {
                millis *= 1000;
                anim.setStartOffset((long) millis);
            } else {
                anim.setStartOffset(0);
            }
        } else {
            anim.setStartOffset(0);
        }

        obj = table.getTable(animDurationKey);
        if (obj != LuaNil.nil) {
            double dur = (Double) obj;
            if (dur >= 0) {
                // For example, 1.5 seconds becomes 1500 ms; a negative or missing duration falls
                // back to 1000 ms.
                anim.setDuration((long) (dur * 1000));
            } else {
                anim.setDuration(1000);
            }
        } else {
            anim.setDuration(1000);
        }

        obj = table.getTable(interpolatorKey);
        if (obj != LuaNil.nil) {
            // Mapping: 0 is accelerate, 1 decelerate, 2 accelerate-decelerate, and any other value
            // linear. When reverse is set, the chosen interpolator is wrapped in a
            // ReverseInterpolator. With no interpolator key the animation keeps its own
            // interpolator.
            int interpolator = ((Double) obj).intValue();
            Interpolator interpolator;

            switch (interpolator) {
                case 0:
                    if(reverse) {
                        interpolator = new ReverseInterpolator(new AccelerateInterpolator());
                    }
                    else{
                        interpolator = new AccelerateInterpolator();
                    }
                    break;
                case 1:
                    if(reverse) {
                        interpolator = new ReverseInterpolator(new DecelerateInterpolator());
                    }
                    else{
                        interpolator = new DecelerateInterpolator();
                    }
                    break;
                case 2:
                    if(reverse) {
                        interpolator = new ReverseInterpolator(new AccelerateDecelerateInterpolator());
                    }
                    else{
                        interpolator = new AccelerateDecelerateInterpolator();
                    }

                    break;
                default:
                    if(reverse) {
                        interpolator = new ReverseInterpolator(new LinearInterpolator());
                    }
                    else{
                        interpolator = new LinearInterpolator();
                    }
            }
            anim.setInterpolator(interpolator);
        }

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The Java callback is told first; the script's start callback follows as a
                // message.
                if (animCallback != null) {
                    animCallback.onStart();
                }
                Object done = null;
                Object obj = table.getTable(animCallBacksKey);
                if (obj != LuaNil.nil) {
                    LuaTable callbacks = (LuaTable) obj;
                    done = callbacks.getTable(animStartedKey);
                }
                if (done != null && done != LuaNil.nil) {
                    // Script callbacks are delivered through the main handler with what set to 1,
                    // the Lua function in obj, and this widget under "key0" in the bundle.
                    if (state == ACTIVE_STATE) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = done;
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", LuaWidget.this);

                        message.setData(data);
                        KonyMain.getMainHandler().sendMessage(message);
                    }
                }


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The script's end callback is posted before the Java callback's onEnd, which is
                // the reverse of the start order.
                Object done = null;
                Object obj = table.getTable(animCallBacksKey);
                if (obj != LuaNil.nil) {
                    LuaTable callbacks = (LuaTable) obj;
                    done = callbacks.getTable(animEndedKey);
                }

                if (done != null && done != LuaNil.nil) {
                    if (state == ACTIVE_STATE) {
                        Message message = Message.obtain();
                        message.what = 1;

                        message.obj = done;
                        Bundle data = new Bundle(1);
                        data.putSerializable("key0", LuaWidget.this);
                        message.setData(data);

                        KonyMain.getMainHandler().sendMessage(message);
                    }
                }

                if (animCallback != null) {
                    animCallback.onEnd();
                }

                // applyAlpha is posted to the view's queue and runs only if the widget is still
                // active when that runnable executes.
                LuaWidget.this.getWidget().post(new Runnable() {
                    public void run() {
                        if (state == ACTIVE_STATE) {
                            applyAlpha();
                        }

                    }
                });
            }

        });


        // When the widget is not active the animation never starts, so neither the Java callback
        // nor the script callbacks fire.
        if (state == ACTIVE_STATE) {
            this.getWidget().startAnimation(anim);
        }


    }



    /**
     * Installs the shared touch listener on the view once; later calls keep the existing listener.
     */
    public void attachTouchListener(){

        if(touchListener == null) {
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While animating, every event except ACTION_CANCEL goes to handleTouch and
                    // false is returned, so the view still handles the touch itself.
                    if(animatingFlag) {
                        if (event.getAction() != MotionEvent.ACTION_CANCEL) {
                            handleTouch(event);
                        }
                        return false;
                    }
                    else{
                        handleTouch(event);
                        // Otherwise the event is consumed only for views that are neither
                        // clickable nor an EditText, so buttons and text fields keep their normal
                        // touch handling.
                        return !(v.isClickable() || v instanceof EditText);
                    }

                }
            };
            getWidget().setOnTouchListener(touchListener);
        }
    }

}
