/*
 * Defines the abstract base for script-facing widgets, which are table-like objects through their
 * KonyJSObject superclass and carry native view, layout, gesture and animation state. The static
 * initializer fills most property-name keys once, when the class loads, and swaps a subset to
 * camelCase spellings when KonyMain.isCamelCaseApi() is true at that moment. Later changes to that
 * flag have no effect on the keys. Each instance starts with per-widget defaults from its field
 * initializers. The constructors either forward sizing hints to the superclass or build the
 * backing list and map from an existing widget or from a LuaTable plus a Hashtable.
 */
package com.solvavo.api.ui;

import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.View;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;
import internal.AnimationHolder;
import internal.Animation2;
import internal.AnimationKeyframe;
import internal.Animator2;
import internal.CacheHandle;
import internal.ChildContainer;
import internal.ChildLayout;
import internal.ChildRecord;
import internal.Duplicable;
import internal.EventHost;
import internal.GestureDispatcher;
import internal.ParentLayout;
import internal.ViewContext;
import internal.WidgetContext;
import internal.WidgetNode;
import internal.WidgetNode2;

/**
 * Abstract, so each concrete widget kind subclasses it; nearly every field is public, so renaming
 * or retyping one affects any code that reads it directly.
 */
public abstract class LuaWidget extends KonyJSObject implements WidgetNode, Duplicable, WidgetNode2, ChildLayout.ChildLayoutListener
{
    /**
     * Widget kinds addressable by name; their order and spelling matter to fromName and to any use
     * of ordinal().
     */
    public enum WidgetType
    {
        BOX, LABEL, BUTTON, IMAGE, IMAGE2, LINK, RICHTEXT, TEXTFIELD2, LINE, FLEX,
        TEXTAREA2, CALENDER, SLIDER, PICKERVIEW, SWITCH, LISTBOX;

        public static WidgetType fromName(String name)
        {
            // Enum.valueOf needs an exact, case-sensitive match of a constant name, for example
            // "FLEX" but not "flex"; an unknown name throws IllegalArgumentException and a null
            // name throws NullPointerException.
            return Enum.valueOf(WidgetType.class, name);
        }
    }

    /**
     * Inner (non-static) class, so each entry holds a reference to the LuaWidget that created it
     * and can only be built through an instance.
     */
    public class AnimationEntry
    {
        public Animation2 animation;
        public Object firstArgument;
        public Object endData;
        /**
         * Two levels of SparseArray keyed by int, with a TreeMap between them whose Float keys are
         * iterated in ascending order.
         */
        public SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes;

        /**
         * Stores the given references as they are, without copying, so later changes to the
         * keyframe maps are seen through this entry.
         */
        public AnimationEntry(Animation2 anim, SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes, Object firstArg, Object endArg)
        {
            animation = anim;
            firstArgument = firstArg;
            this.endData = endArg;
            this.keyframes = keyframes;
        }
    }

    /**
     * Keys given a literal here keep the same spelling in both naming modes; keys declared without
     * a value are assigned in the static block below.
     */
    public static String textKey = "text";
    public static String bottomKey = "bottom";
    public static String borderColorGradientKey = "borderColorGradient";
    public static String animDelayKey;
    public static String directionKey;
    public static String opacityKey;
    public static final int CODE_ZERO = 0;
    public static String heightKey;
    public static String doLayoutKey;
    public static String a11yValueKey;
    public static String layoutAnimConfigKey;
    public static String delayKey;
    public static String maxHeightKey;
    public static String deprecatedKey;
    public static final int CODE_TWO = 2;
    public static String setEnabledKey;
    public static String rightKey;
    public static String onDragKey;
    public static String a11yHiddenKey;
    public static String animCallBacksKey;
    public static String visibleKey;
    public static String centerXKey;
    public static String animStartedKey;
    public static String platformSpecificAttributesKey;
    public static String iterationCountKey;
    public static String anchorPointKey;
    public static String hintKey;
    public static String borderColorKey;
    public static String idKey;
    public static String maxWidthKey;
    public static String marginKey;
    public static final int GRAVITY_BOTTOM_CENTER = 81;
    public static final String retainFlexPositionPropertiesKey = "retainFlexPositionProperties";
    public static final int SIZE_TWELVE = 12;
    /**
     * The ALIGN_ values number a 3x3 grid row by row from 1, so value = row * 3 + column + 1;
     * bottom-center is row 2, column 1, giving 2 * 3 + 1 + 1 = 8.
     */
    public static final int ALIGN_TOP_LEFT = 1;
    public static final int FLAG_SET = 1;
    public static final int ALIGN_BOTTOM_RIGHT = 9;
    public static final String slotTwoKey = "2";
    public static String minDeltaToInitiateSwipeKey;
    public static String flipCcwKey;
    public static final int GRAVITY_MIDDLE_LEFT = 19;
    public static final String shadowDepthKey = "shadowDepth";
    public static String gestureStateKey;
    public static final String badgeTextKey = "badgetext";
    public static final int ALIGN_CENTER = 5;
    public static final int SIGN_NEGATIVE = -1;
    public static final String onTouchMoveKey = "onTouchMove";
    public static final String enableHapticFeedbackKey = "enableHapticFeedback";
    public static String fadeKey;
    public static final int GRAVITY_MIDDLE_RIGHT = 21;
    public static final int ORDER_FIRST = 1;
    public static String swipeLeftKey;
    public static final int ALIGN_BOTTOM_LEFT = 7;
    public static final int SIGN_POSITIVE = 1;
    public static final String onTouchCancelKey = "onTouchCancel";
    public static String xBoundariesKey;
    public static String flipCwKey;
    /**
     * One static slot shared by every widget instance, not a per-widget field.
     */
    public static LuaWidget activeWidget;
    public static final int GRAVITY_TOP_CENTER = 49;
    public static final String highlightOnParentFocusKey = "highlightOnParentFocus";
    public static String callbackKey;
    public static String defaultKey;
    public static final int ALIGN_TOP_RIGHT = 3;
    public static final int ORDER_THIRD = 3;
    public static final String onScrollWidgetPositionKey = "onScrollWidgetPosition";
    public static final String cloneIdKey = "cloneId";
    public static String expandKey;
    private static final int COUNT_THREE = 3;
    public static final int CODE_THREE = 3;
    public static String enableKey;
    public static String topKey;
    public static String backgroundColorKey;
    public static String animCurveKey;
    public static String centerYKey;
    public static String animationKey;
    public static String animEndedKey;
    public static String widthKey;
    public static String frameKey;
    public static String a11yLabelKey;
    public static String cornerRadiusKey;
    public static String skinKey;
    public static String minHeightKey;
    public static String paddingKey;
    public static final int CODE_ONE = 1;
    public static String leftKey;
    public static String parentKey;
    public static String a11yHintKey;
    public static String animEffectKey;
    public static String durationKey;
    public static String zIndexKey;
    public static String animDurationKey;
    public static String fillModeKey;
    public static String transformKey;
    public static String borderWidthKey;
    private static final String logTag = "LuaWidget";
    public static String minWidthKey;
    public static String i18nKeyKey;
    public static final int GRAVITY_BOTTOM_LEFT = 83;
    public static final int ORDER_SECOND = 2;
    public static String swipeRightKey;
    public static final int ALIGN_BOTTOM_CENTER = 8;
    public static final String slotOneKey = "1";
    public static String translateKey;
    public static String flipCwReverseKey;
    public static final int GRAVITY_TOP_RIGHT = 53;
    public static final String clipViewKey = "clipView";
    public static String translatePosKey;
    public static String noneKey;
    public static final int ALIGN_MIDDLE_LEFT = 4;
    public static final String onTouchStartKey = "onTouchStart";
    public static final String blurKey = "blur";
    public static final int CODE_1010 = 1010;
    public static String collapseKey;
    public static final int GRAVITY_CENTER = 17;
    public static final String shadowTypeKey = "shadowType";
    public static String translateRangeKey;
    public static final String badgeSkinKey = "badgeskin";
    public static final int ALIGN_MIDDLE_RIGHT = 6;
    public static final int SIGN_ZERO = 0;
    public static final String onTouchEndKey = "onTouchEnd";
    public static String widgetSwipeMoveKey;
    public static String revealKey;
    public static final int GRAVITY_TOP_LEFT = 51;
    public static final String slotThreeKey = "3";
    public static String translationXKey;
    public static String flipCcwReverseKey;
    public static final int COUNT_TWELVE = 12;
    public static final int ALIGN_TOP_CENTER = 2;
    public static final int COUNT_TWO = 2;
    public static final String retainContentAlignmentKey = "retainContentAlignment";
    public static final int GRAVITY_BOTTOM_RIGHT = 85;
    public static String focusSkinKey;
    public static String isVisibleKey;
    public static String containerWeightKey;
    public static String hExpandKey;
    public static String vExpandKey;
    public static String widgetAlignmentKey;
    public static String contentAlignmentKey;
    public static String widgetAlignKey;
    public static String marginInPixelKey;
    public static String paddingInPixelKey;
    public static String accessibilityConfigKey;
    public static String animateNowKey;
    public static String animationEventsKey;
    public static String animationStartKey;
    public static String animationEndKey;
    public static String animationIdKey;
    public static String animationIterationEndKey;
    public static String animationConfigKey;
    public static String animationCallbacksKey;
    public static String containerHeightReferenceKey;
    public static String containerHeightKey;
    /**
     * Assigned in the static block rather than declared final, so these are not compile-time
     * constants and are read at run time.
     */
    public static int UNSET_STATE;
    public static int ACTIVE_STATE;
    public static int defaultDuration;
    public static int noIndex;
    public static int noId;

    public Function callbackClick;
    private WidgetType widgetType;
    public ChildLayout.Node layoutNode;
    public LuaTable animAttributes;
    public LuaTable boundsTable;
    public LuaWidget parentWidget;
    public Function callbackHover;
    public EventHost eventHost;
    private float alphaValue;
    public ViewContext bindingTarget;
    public Function callbackDraw;
    public Function callbackFocus;
    public ParentLayout widgetController;
    public LuaTable style;
    public Function callbackMove;
    public LuaWidget ownerWidget;
    public android.view.View.OnTouchListener touchListener;
    public LuaTable customExtendedObject;
    private int savedHeight;
    public WidgetContext layoutProperties;
    public Function callbackOnTouch;
    /**
     * Reads UNSET_STATE when each instance is created, which is after class initialization, so
     * every widget starts at 0.
     */
    public int state = UNSET_STATE;

    /**
     * A boxed Boolean, autoboxed from true, so it can also hold null.
     */
    public Boolean enabledProperty = true;

    public boolean dirtyFlag = false;
    public boolean focusableFlag = false;

    public  View widgetView = null;
    public  ChildContainer container = null;
    public  boolean pendingRemoval = false;

    public boolean hoverFlag = false;
    public boolean retainFlexPosition = false;
    public boolean flagX = false;
    public boolean autoLayoutFlag = false;

    public boolean hiddenFlag = false;
    public float scaleValue = 0.0F;
    public boolean layoutDirtyFlag = false;
    public boolean animatingFlag = false;
    private boolean alphaOverridden = false;
    public Matrix transformMatrix = null;
    private float alpha = 1.0F;
    /**
     * Each widget gets its own holder object, typed only as Object here.
     */
    private Object animationHolder = new AnimationHolder();
    private boolean pressedFlag = false;
    /**
     * The check on state runs each time run() is called, not when the runnable is created, so a
     * runnable posted before the widget becomes ACTIVE_STATE does nothing if it runs while the
     * widget is still inactive.
     */
    public Runnable layoutRunnable = new Runnable() {
        public void run() {
            if (state == ACTIVE_STATE) {
                // getWidget() is called only after the state check passes, so it is never reached
                // for a widget that is not active.
                getWidget().requestLayout();
            }

        }
    };
    /**
     * Kept alongside the children array as a separate counter; both start empty, with childCount
     * at 0 and children null.
     */
    public int childCount = 0;
    public LuaWidget[] children = null;
    /**
     * A Vector, so single add and remove calls are synchronized on the vector itself.
     */
    public Vector<Integer> pointerIds = new Vector<Integer>();
    public boolean focusedFlag = false;
    public GestureDispatcher gestureDetector = null;
    private boolean copyingProperties = false;
    public  int layoutState = 1;
    public float weightValue = -1.0F;
    /**
     * Starts empty for every widget and holds AnimationEntry objects, each tying an animation to
     * its keyframes and its two arguments.
     */
    public ArrayList<AnimationEntry> pendingAnimations = new ArrayList();
    public boolean animatingFlag2 = false;
    public Animator2 animationRunner = null;
    public boolean animationEnded = false;
    private String cachedUuid = null;
    public Vector<ChildRecord> retainedChildRecords = new Vector();
    public CacheHandle cacheHandle = null;

    static {
        // Every name key first receives its lower-case or default spelling, so each key has a
        // value even when the camelCase branch is skipped.
        animationStartKey = "animationstart";
        animDelayKey = "animDelay";
        hExpandKey = "hexpand";
        directionKey = "direction";
        opacityKey = "opacity";
        animateNowKey = "animatenow";
        widgetAlignmentKey = "widgetalignment";
        heightKey = "height";
        doLayoutKey = "doLayout";
        a11yValueKey = "a11yValue";
        layoutAnimConfigKey = "layoutAnimConfig";
        focusSkinKey = "focusskin";
        delayKey = "delay";
        maxHeightKey = "maxHeight";
        deprecatedKey = "deprecated";
        setEnabledKey = "setenabled";
        rightKey = "right";
        onDragKey = "onDrag";
        a11yHiddenKey = "a11yHidden";
        animCallBacksKey = "animCallBacks";
        visibleKey = "visible";
        animationConfigKey = "animationconfig";
        centerXKey = "centerX";
        paddingInPixelKey = "paddinginpixel";
        animStartedKey = "animStarted";
        platformSpecificAttributesKey = "platformspecificattributes";
        iterationCountKey = "iterationCount";
        anchorPointKey = "anchorPoint";
        hintKey = "hint";
        borderColorKey = "borderColor";
        idKey = "id";
        animationIterationEndKey = "animationiterationend";
        maxWidthKey = "maxWidth";
        marginKey = "margin";
        minDeltaToInitiateSwipeKey = "minDeltaToInitiateSwipe";
        flipCcwKey = "flipccw";
        gestureStateKey = "gestureState";
        fadeKey = "fade";
        swipeLeftKey = "swipeLeft";
        containerHeightReferenceKey = "containerheightreference";
        xBoundariesKey = "Xboundaries";
        flipCwKey = "flipcw";
        callbackKey = "callback";
        defaultKey = "default";
        expandKey = "expand";
        enableKey = "enable";
        topKey = "top";
        backgroundColorKey = "backgroundColor";
        animationEventsKey = "animationevents";
        animCurveKey = "animCurve";
        containerWeightKey = "containerweight";
        animationCallbacksKey = "animationcallbacks";
        centerYKey = "centerY";
        animationKey = "animation";
        animEndedKey = "animEnded";
        widgetAlignKey = "widgetalign";
        widthKey = "width";
        frameKey = "frame";
        a11yLabelKey = "a11yLabel";
        cornerRadiusKey = "cornerRadius";
        skinKey = "skin";
        animationIdKey = "animationid";
        minHeightKey = "minHeight";
        paddingKey = "padding";
        contentAlignmentKey = "contentalignment";
        leftKey = "left";
        parentKey = "parent";
        a11yHintKey = "a11yHint";
        animEffectKey = "animEffect";
        isVisibleKey = "isvisible";
        durationKey = "duration";
        zIndexKey = "zIndex";
        marginInPixelKey = "margininpixel";
        animDurationKey = "animDuration";
        vExpandKey = "vexpand";
        fillModeKey = "fillMode";
        transformKey = "transform";
        accessibilityConfigKey = "accessibilityconfig";
        borderWidthKey = "borderWidth";
        animationEndKey = "animationend";
        minWidthKey = "minWidth";
        i18nKeyKey = "i18nkey";
        swipeRightKey = "swipeRight";
        containerHeightKey = "containerheight";
        translateKey = "translate";
        flipCwReverseKey = "flipcw_reverse";
        translatePosKey = "translatePos";
        noneKey = "none";
        collapseKey = "collapse";
        translateRangeKey = "translateRange";
        widgetSwipeMoveKey = "widgetSwipeMove";
        revealKey = "reveal";
        translationXKey = "translationX";
        flipCcwReverseKey = "flipccw_reverse";
        // camelCase property names replace the lower-case ones when the runtime asks for them
        if (KonyMain.isCamelCaseApi()) {
            focusSkinKey = "focusSkin";
            isVisibleKey = "isVisible";
            containerWeightKey = "containerWeight";
            hExpandKey = "hExpand";
            vExpandKey = "vExpand";
            widgetAlignmentKey = "widgetAlignment";
            contentAlignmentKey = "contentAlignment";
            // In camelCase mode this key and widgetAlignmentKey hold the same string, while in the
            // default mode they differ ("widgetalign" and "widgetalignment").
            widgetAlignKey = "widgetAlignment";
            marginInPixelKey = "marginInPixel";
            paddingInPixelKey = "paddingInPixel";
            accessibilityConfigKey = "accessibilityConfig";
            animateNowKey = "animateNow";
            animationEventsKey = "animationEvents";
            animationStartKey = "animationStart";
            animationEndKey = "animationEnd";
            animationIdKey = "animationId";
            animationIterationEndKey = "animationIterationEnd";
            animationConfigKey = "animationConfig";
            animationCallbacksKey = "animationCallbacks";
            containerHeightReferenceKey = "containerHeightReference";
            containerHeightKey = "containerHeight";
        }
        // Set after the key names; the same values apply in both naming modes.
        UNSET_STATE = 0;
        ACTIVE_STATE = 1;
        defaultDuration = 800;
        // noIndex and noId both start at -1.
        noIndex = -1;
        noId = -1;
    }

    public LuaWidget() {}

    /**
     * Passes both sizing values to the superclass unchanged and adds no state of its own.
     */
    public LuaWidget(int sizeHint, int element_count) { super(sizeHint, element_count); }

    public LuaWidget(int sizeHint, int element_count, float load_factor, boolean insertWeak) {
        super(sizeHint, element_count, load_factor, insertWeak);
    }

    public LuaWidget(int sizeHint, int element_count, boolean insertWeak) {
        super(sizeHint, element_count, insertWeak);
    }

    /**
     * The implicit super() runs first, then list and map are replaced by new containers filled
     * from the old widget's, so adding or removing entries does not affect the original while the
     * element objects themselves are shared. A null oldWidget throws NullPointerException.
     */
    public LuaWidget(LuaWidget oldWidget)
    {
        this.list = new Vector(oldWidget.list);
        this.map = new Hashtable(oldWidget.map);
    }

    public LuaWidget(LuaTable vArg, Hashtable hashArg)
    {
        // The capacity hint is the sum of both sizes, with a null argument counting as zero; for
        // example, 3 entries in vArg.map and 2 in hashArg give 5.
        super(0, (vArg != null ? vArg.map.size() : 0) + (hashArg != null ? hashArg.size() : 0));

        // The caller's Hashtable is copied rather than kept, so later changes on either side stay
        // separate.
        this.map = hashArg != null ? new Hashtable(hashArg) : new Hashtable();
        // A null vArg becomes an empty table, so the loop below does nothing.
        Hashtable mapcp = vArg != null ? vArg.map : new Hashtable();

        // Keys come out in Hashtable order, which is unspecified, so any entries whose effects
        // depend on each other through setTable are applied in no fixed order.
        for (Object _key : mapcp.keySet())
        {
            // Goes through super.setTable instead of putting into map directly, so each entry from
            // vArg follows the superclass's own store rules, and only after map already holds the
            // hashArg copy.
            super.setTable(_key, mapcp.get(_key));
        }
    }

    public LuaWidget(Object[] args) {}

    /**
     * Forwards to setProperty on the given widget; a null widget throws NullPointerException.
     */
    public static void setWidgetTable(LuaWidget jsObjWidget, Object key, Object value) {
        jsObjWidget.setProperty(key, value);
    }

    // Sums the view's top offsets up to the view directly under the root view.
    private int getAbsoluteTop(View view) {
        // Recursion stops when the parent is the root view, so the root's own top is left out. For
        // a view at top 10 inside a parent at top 40 that sits directly under the root, the result
        // is 10 + 40 = 50. A view with no parent is its own root, so the cast passes null and the
        // next call throws NullPointerException.
        return view.getParent() == view.getRootView() ? view.getTop() : view.getTop() + this.getAbsoluteTop((View)view.getParent());
    }
}
