/*
 * Provides the shared base for script-driven widgets: each widget reads its properties from its
 * own script table through getTable and turns them into Android view state. That state covers view
 * ids, accessibility text, indicator flags, insets and gradient or border styling built into an
 * Animator2. Keyframe animations are parsed from a table and handed to one of two animation
 * bridges, chosen by SDK level. Children sit in a growable array whose first childCount slots are
 * live. For flex layouts, position getters read the view's FlexParams and can convert them against
 * the parent's layout context.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;
import uicore.Animation2;
import uicore.Animator2;
import uicore.Animator2Parser;
import uicore.AnimationKeyframe;
import uicore.ChildLayout;
import uicore.CloneSupport;
import uicore.Duplicable;
import uicore.FlexLayoutData;
import uicore.GradientAngleParser;
import uicore.KeyframeParser;
import uicore.LegacyAnimationBridge;
import uicore.ModernAnimationBridge;
import uicore.ParentLayout;
import uicore.ScalableWidget;
import uicore.WidgetNode;
import uicore.WidgetNode2;

public abstract class LuaWidget extends KonyJSObject implements WidgetNode, Duplicable, WidgetNode2, ChildLayout.LayoutGroupListener {
  public static String borderColorGradientKey = "borderColorGradient";
  public static String a11yValueKey;
  public static String a11yHiddenKey;
  public static String hintKey;
  public static String borderColorKey;
  public static String idKey;
  public static String backgroundColorKey;
  public static String animationKey;
  public static String a11yLabelKey;
  public static String alphaKey2;
  public static String gradientKey;
  public static String a11yHintKey;
  public static String borderWidthKey;
  public static String animationConfigCamelKey;
  public static String animationCallbacksCamelKey;
  public static int DEFAULT_LAYOUT;
  public static int FLEX_LAYOUT;

  public LuaWidget parentWidget;
  /**
   * Starts as DEFAULT_LAYOUT; onLayoutChanged and the flex getters act only when this has been
   * switched to FLEX_LAYOUT.
   */
  public int layoutType = LuaWidget.DEFAULT_LAYOUT;
  public FlexLayoutData flexLayoutData = null;
  public boolean useNotification = false;
  public float indicatorValue = 0.0F;
  /**
   * Stays at 1.0 unless changed elsewhere, and is reported by getLayoutScale only under flex
   * layout.
   */
  private float layoutScale = 1.0F;
  public int childCount = 0;
  /**
   * Only slots 0 to childCount-1 hold children; the array grows in steps of 12 in insertChild.
   */
  public LuaWidget[] children = null;
  /**
   * Each entry pushes later table indexes one place further in computeChildIndex.
   */
  public Vector<Integer> pointerIds = new Vector<>();
  /**
   * The head entry is what getFirstAnimation reports and what clearAnimationQueue removes first.
   */
  public ArrayList<AnimationEntry> animationQueue = new ArrayList<>();
  /**
   * Replaced by a fresh copy on every createGradient call, and read back by getGradientValue and
   * buildGradient.
   */
  public Animator2 gradientAnimator = null;
  public boolean animationEnded = false;

  /**
   * Does nothing when the widget table has no animation entry; the config and callbacks are passed
   * on even if they are nil.
   */
  public void runAnimation() {
    Object animationObject = super.getTable(animationKey);
    if (animationObject != LuaNil.nil) {
      LuaTable animation = (LuaTable) animationObject;
      Object animationConfig = super.getTable(animationConfigCamelKey);
      Object callbacks = super.getTable(animationCallbacksCamelKey);
      SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyFrames = KeyframeParser
          .parseKeyframes(animation);
      (KonyMain.sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB
          ? new ModernAnimationBridge(this) : new LegacyAnimationBridge(this))
          .animate(keyFrames, true, animationConfig, callbacks);
    }
  }

  public void clearAnimationQueue(boolean removeAll) {
    if (animationQueue != null) {
      // The index stays at zero, so each pass hands the current head entry to removeAnimation, and
      // the loop ends only once the queue is empty.
      for (int i = 0; i < animationQueue.size();) {
        removeAnimation(animationQueue.get(i), removeAll);
      }
    }
  }

  public boolean isOverlayTarget() {
    return false;
  }

  public String getBadgeText() {
    Object badge = super.getTable("badgetext");
    return badge != LuaNil.nil ? (String) badge : null;
  }

  public void applyIndicatorConfig(Object indicatorConfig) {
    if (indicatorConfig instanceof LuaTable) {
      LuaTable config = (LuaTable) indicatorConfig;
      Object enabled = config.getTable("enabled");
      Object value = config.getTable("value");

      // Both entries must be present and typed as Boolean and Double; otherwise the current
      // useNotification and indicatorValue stay as they are.
      if (enabled != null && enabled != LuaNil.nil && enabled instanceof Boolean &&
          value != null && value != LuaNil.nil && value instanceof Double) {
        useNotification = (Boolean) enabled;
        indicatorValue = ((Double) value).floatValue();
      }
    }
  }

  public void applyViewId(View viewToApply) {
    int widgetId = KonyMain.getIdFromName(super.getTable(idKey).toString());
    // Only a positive id from the name lookup is applied, so a view whose name does not resolve
    // keeps its current id.
    if (widgetId > 0) {
      viewToApply.setId(widgetId);
    }
  }

  public void onDataChanged(Object newData) {

  }

  public String buildAccessibilityText(LuaTable basicConfig, String defaultText) {
    // label + value + hint
    if (basicConfig == null)
      return "";
    StringBuilder conString = new StringBuilder();
    Object hintObj = basicConfig.getTable(hintKey);
    // A hint entry wins outright: it is returned alone, and the label, value and a11y hint are
    // ignored.
    if (hintObj != LuaNil.nil) {
      conString.append((String) hintObj);
      return conString.toString();
    } else {
      final Object hideA11y = basicConfig.getTable(a11yHiddenKey);
      // Parts are joined with no separator, so a label "Save" and a value "3" give "Save3";
      // defaultText stands in only when no label entry exists.
      if ((hideA11y == LuaNil.nil) || (!(Boolean) hideA11y)) {
        String label;
        Object labelObject = basicConfig.getTable(a11yLabelKey);
        if (labelObject != LuaNil.nil) {
          conString.append((String) labelObject);
        } else {
          label = defaultText;
          if (label != null)
            conString.append(label);
        }
        Object valueObj = basicConfig.getTable(a11yValueKey);
        if (valueObj != LuaNil.nil) {
          conString.append((String) valueObj);
        }
        labelObject = basicConfig.getTable(a11yHintKey);
        if (labelObject != LuaNil.nil) {
          conString.append((String) labelObject);
        }
      } else {
        return null;
      }
    }
    return conString.toString();
  }

  public View getView() {
    return getWidget();
  }

  @Override
  public void onAnimationEnded() {
    animationEnded = true;
  }

  @Override
  public void onLayoutChanged(int i) {
    // Under the default layout a layout change is ignored; any other layout type resets the
    // widget.
    if (layoutType == DEFAULT_LAYOUT) {
      return;
    }
    onReset();
  }

  public abstract void onLayoutUpdated(int p0);

  public abstract void onLayoutInvalidated(int p0);

  /**
   * An index above childCount leaves the array untouched; an index equal to it appends, and a
   * smaller index shifts the tail up by one.
   */
  public void insertChild(LuaWidget child, int index) {
    if (children == null)
      children = new LuaWidget[12];
    LuaWidget[] ch = children; int size = ch.length; int cnt = childCount;
    if (index == cnt) {
      if (size == cnt) {
        ch = new LuaWidget[size + 12];
        System.arraycopy(children, 0, ch, 0, size);
        children = ch;
      }
      ch[childCount++] = child;
    } else if (index < cnt) {
      // With a full array the copy into a new one opens the gap directly: for size 12, count 12
      // and index 5, slots 0 to 4 are copied as they are and 5 to 11 move to 6 to 12 in a 24-slot
      // array.
      if (size == cnt) {
        children = new LuaWidget[size + 12];
        System.arraycopy(ch, 0, children, 0, index);
        System.arraycopy(ch, index, children, index + 1, cnt - index);
        ch = children;
      } else {
        System.arraycopy(ch, index, ch, index + 1, cnt - index);
      }
      ch[index] = child;
      childCount++;
    }
  }

  // A unit of -1 returns the raw layout value, anything else the converted dimension.
  public Object getFlexTop(long unit) {
    if (layoutType == FLEX_LAYOUT) {
      View widget = getWidget();
      if (widget == null) {
        // The -1 sentinel is returned boxed as an Integer, while converted results come back as
        // Double, so callers must handle both types.
        return -1;
      }
      ViewGroup.LayoutParams layoutParams = widget.getLayoutParams();
      if (layoutParams != null && layoutParams instanceof ChildLayout.FlexParams) {
        if (unit == -1L) {
          return ((ChildLayout.FlexParams) layoutParams).top;
        }
        // Top, bottom and height convert against getParentWidth, whereas left and right use
        // getMeasuredWidth.
        return (double) ChildLayout.UnitConverter.toDimension(((ChildLayout.FlexParams) layoutParams).top,
            ((ParentLayout) getParent()).getLayoutContext(), getParentWidth());
      }
    }
    return -1;
  }

  public Object getBorderColorGradient() {
    return super.getTable(borderColorGradientKey);
  }

  public void registerWidget(boolean z) {
    // The widgetRegistered flag makes this a one-time step; later calls keep the first
    // registryHandle.
    if (!widgetRegistered) {
      String cloneId = getCloneId();
      // A clone registers under its clone id, and any other widget registers under its plain id.
      String registeredId = cloneId == null ? getID() : cloneId;
      KonyMain.getActContext();
      registryHandle = KonyMain.getWidgetRegistry().registerWidget(this, registeredId, z);
      widgetRegistered = true;
    }
  }

  public String getDefaultString() {
    return super.toString();
  }

  public LuaWidget cloneWithPrefix(String prefix) {
    LuaWidget widget = createClone();
    String cloneId;
    if (prefix != null) {
      // With the prefix "row1_" and the id "btn", both the id entry and the cloneId entry of the
      // copy become "row1_btn"; a null prefix keeps the id unchanged.
      cloneId = prefix + getID();
    } else {
      cloneId = getID();
    }
    if (widget != null) {
      widget.setTable(idKey, cloneId);
      widget.setTable("cloneId", cloneId);
      CloneSupport.prepareClone(widget, null, false);
      return widget;
    }
    // Returned when createClone yields no widget, so callers must check for null.
    return null;
  }

  // Shifts the index past every entry in pointerIds at or below it, then past overlays.
  public int computeChildIndex(int tableIndex) {
    if (!pointerIds.isEmpty()) {
      int childIndex = tableIndex;
      // Every entry is compared against the original tableIndex, not the running count: with
      // pointerIds [1, 3] and tableIndex 3, both match and the result before the overlay step is
      // 5.
      for (int i = 0; i < pointerIds.size(); i++) {
        if (tableIndex >= pointerIds.get(i).intValue()) {
          childIndex++;
        }
      }
      tableIndex = childIndex;
    }
    return adjustIndexForOverlays(tableIndex);
  }

  public Object getFlexBottom(long unit) {
    if (layoutType == FLEX_LAYOUT) {
      View widget = getWidget();
      if (widget == null) {
        return -1;
      }
      ViewGroup.LayoutParams layoutParams = widget.getLayoutParams();
      if (layoutParams != null && layoutParams instanceof ChildLayout.FlexParams) {
        if (unit == -1L) {
          return ((ChildLayout.FlexParams) layoutParams).bottom;
        }
        return (double) ChildLayout.UnitConverter.toDimension(((ChildLayout.FlexParams) layoutParams).bottom,
            ((ParentLayout) getParent()).getLayoutContext(), getParentWidth());
      }
    }
    return -1;
  }

  public void applyClipView() {
    Object clipView = super.getTable("clipView");
    if (clipView != LuaNil.nil) {
      applyOutline((LuaTable) clipView);
    }
  }

  public Animator2 createGradient() {
    // Starts from a copy of the parsed gradient entry, or from a blank Animator2 when there is
    // none, so the setters below always have a non-null target.
    Object gradientObj = super.getTable(gradientKey);
    Animator2 parsedAnimator;
    if (gradientObj != LuaNil.nil) {
      parsedAnimator = Animator2Parser.parse(gradientObj);
    } else {
      parsedAnimator = null;
    }
    gradientAnimator = copyAnimator2(parsedAnimator);
    boolean styled;
    gradientObj = super.getTable(backgroundColorKey);
    if (gradientObj != LuaNil.nil) {
      int direction;
      // A table background becomes a linear gradient built from its angle, colors and stops; a
      // string background goes through GradientAngleParser and is set as a direction.
      if (gradientObj instanceof LuaTable) {
        gradientAnimator.setType("linear");
        gradientAnimator.setGradient(null, parseAngle(gradientObj), parseColors(gradientObj), parseColorStops(gradientObj));
        gradientAnimator.finish(null);
        styled = true;
      } else if (gradientObj instanceof String) {
        direction = GradientAngleParser.toDirection(gradientObj);
        gradientAnimator.setDirection(direction);
        gradientAnimator.finish(null);
        styled = true;
      } else {
        styled = false;
      }
    } else {
      styled = false;
    }
    gradientObj = super.getTable(borderWidthKey);
    if (gradientObj != LuaNil.nil && gradientObj instanceof Double) {
      gradientAnimator.setBorderWidth(((Double) gradientObj).intValue());
      styled = true;
    }
    gradientObj = super.getTable(alphaKey2);
    if (gradientObj != LuaNil.nil && gradientObj instanceof Double) {
      gradientAnimator.setAlpha(((Double) gradientObj).intValue());
      styled = true;
    }
    gradientObj = super.getTable(borderColorKey);
    if (gradientObj != LuaNil.nil && gradientObj instanceof String) {
      int direction = GradientAngleParser.toDirection(gradientObj);
      gradientAnimator.setBorderColor(direction);
      styled = true;
    }
    gradientObj = super.getTable(borderColorGradientKey);
    if (gradientObj != LuaNil.nil && gradientObj instanceof LuaTable) {
      gradientAnimator.setBorderGradient(null, parseAngle(gradientObj), parseColors(gradientObj), parseColorStops(gradientObj));
      styled = true;
    }
    // Returns null only when the gradient entry is absent and none of the background, border
    // width, alpha, border color or border gradient entries applied; gradientAnimator still holds
    // the blank copy in that case.
    if (parsedAnimator == null && !styled) {
      return null;
    }
    return gradientAnimator;
  }

  public Object getGradientValue() {
    Animator2 grad = gradientAnimator;
    int[] colors = grad.getColors();
    float[] colorStops = grad.getColorStops();
    int angle = grad.getAngle();
    // When the animator holds a color list, the result is a new table with the angle as a double
    // plus the colors and stops; otherwise the animator's own table form is returned.
    if (colors != null) {
      LuaTable gradientTableValues = new LuaTable();
      gradientTableValues.setTable("angle", (double) angle);
      gradientTableValues.setTable("colors", colors);
      gradientTableValues.setTable("colorStops", colorStops);
      return gradientTableValues;
    }
    return grad.toTable();
  }

  public LuaWidget getParentWidget() {
    return parentWidget;
  }

  // Reads four values from the table; without raw pixels they are percentages of the screen width.
  public int[] parseInsets(Object insetsObj, LuaWidget widget, boolean z) {
    LuaTable table = (LuaTable) insetsObj;
    // The first four list entries must be Doubles; each is narrowed to float and then truncated to
    // int, so 12.9 becomes 12.
    int left = (int) ((Double) table.list.get(0)).floatValue();
    int top = (int) ((Double) table.list.get(1)).floatValue();
    int right = (int) ((Double) table.list.get(2)).floatValue();
    int bottom = (int) ((Double) table.list.get(3)).floatValue();
    // When z is set, the values count as raw units and pass through Animator2.toPixels, skipping
    // the screen-width scaling.
    if (z) {
      return new int[]{Animator2.toPixels(left), Animator2.toPixels(top),
          Animator2.toPixels(right), Animator2.toPixels(bottom)};
    }
    int screenWidth = KonyMain.getActContext().getScreenWidth();
    if (widget != null) {
      if (widget instanceof ScalableWidget) {
        // A ScalableWidget scales the screen width first: at width 1080 and factor 0.5, a left of
        // 10 becomes 10 * 540 / 100 = 54.
        screenWidth = (int) (screenWidth * ((ScalableWidget) widget).getScaleFactor());
      } else if (isFlexLike() && flexLayoutData != null) {
        // A flex-like widget with flexLayoutData gets the values back untouched, with no
        // percentage conversion.
        return new int[]{left, top, right, bottom};
      }
    }
    // The integer multiplication happens before the division, so a left of 10 at width 1080 gives
    // 108 and fractions are dropped.
    return new int[]{left * screenWidth / 100, top * screenWidth / 100, right * screenWidth / 100,
        bottom * screenWidth / 100};
  }

  public float getLayoutScale() {
    if (layoutType == FLEX_LAYOUT) {
      return layoutScale;
    }
    // The -1 marks widgets that are not under flex layout, since layoutScale applies only there.
    return -1.0F;
  }

  public Animation2 getFirstAnimation() {
    // An empty queue yields null rather than an exception.
    if (animationQueue.size() <= 0) {
      return null;
    }
    return animationQueue.get(0).animation;
  }

  public Object getFlexLeft(long unit) {
    if (layoutType == FLEX_LAYOUT) {
      View widget = getWidget();
      if (widget == null) {
        return -1;
      }
      ViewGroup.LayoutParams layoutParams = widget.getLayoutParams();
      if (layoutParams != null && layoutParams instanceof ChildLayout.FlexParams) {
        if (unit == -1L) {
          return ((ChildLayout.FlexParams) layoutParams).left;
        }
        return (double) ChildLayout.UnitConverter.toDimension(((ChildLayout.FlexParams) layoutParams).left,
            ((ParentLayout) getParent()).getLayoutContext(), getMeasuredWidth());
      }
    }
    return -1;
  }

  /**
   * Unlike runAnimation, this takes the animation table, config and callbacks from the caller
   * instead of reading them from the widget table.
   */
  public void startAnimation(LuaTable animation, Object animationConfig, Object callbacks) {
    SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyFrames = KeyframeParser
        .parseKeyframes(animation);
    (KonyMain.sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB
        ? new ModernAnimationBridge(this) : new LegacyAnimationBridge(this))
        .animate(keyFrames, true, animationConfig, callbacks);
  }

  public Animator2 buildGradient(int[] colors, int angle, float[] colorStops) {
    // Fetched before the check, so it is returned unchanged whenever the arguments are incomplete.
    Animator2 currentGradient = getGradient();
    // All three inputs must be present and the angle non-negative, and a gradientAnimator must
    // already exist, usually from createGradient; otherwise nothing is rebuilt.
    if (gradientAnimator != null && colors != null && colorStops != null && angle >= 0) {
      gradientAnimator.setType("linear");
      gradientAnimator.setGradient(null, angle, colors, colorStops);
      gradientAnimator.finish(null);
      return gradientAnimator;
    }
    return currentGradient;
  }

  public Object getFlexHeight(long unit) {
    if (layoutType == FLEX_LAYOUT) {
      View widget = getWidget();
      if (widget == null) {
        return -1;
      }
      ViewGroup.LayoutParams layoutParams = widget.getLayoutParams();
      if (layoutParams != null && layoutParams instanceof ChildLayout.FlexParams) {
        if (unit == -1L) {
          return ((ChildLayout.FlexParams) layoutParams).height;
        }
        return (double) ChildLayout.UnitConverter.toDimension(((ChildLayout.FlexParams) layoutParams).height,
            ((ParentLayout) getParent()).getLayoutContext(), getParentWidth());
      }
    }
    return -1;
  }

  /**
   * Parses the color stops of a gradient table, given in percent, into fractions.
   */
  public float[] parseColorStops(Object gradientObj) {
    float[] colorStops = null;
    if (gradientObj instanceof LuaTable) {
      Hashtable hashTable = ((LuaTable) gradientObj).map;
      if (hashTable.containsKey("colorStops")) {
        Vector colorVector;
        Object colorStopObj = hashTable.get("colorStops");
        // Table stops are percentages turned into fractions: entries 0, 25 and 100 give 0.0, 0.25
        // and 1.0.
        if (colorStopObj instanceof LuaTable) {
          colorVector = ((LuaTable) colorStopObj).list;
          colorStops = new float[colorVector.size()];
          for (int i = 0; i < colorVector.size(); i++) {
            colorStops[i] = ((Double) colorVector.get(i)).floatValue() / 100.0f;
          }
        } else
          colorStops = (float[]) colorStopObj;
      }
    }
    // Null when the argument is not a table or has no colorStops key.
    return colorStops;
  }

  public void copyRegistryHandle(LuaWidget widget) {
    registryHandle = widget.registryHandle;
  }

  public int getMeasuredWidth() {
    // A flex-like widget inside a ChildLayout takes that layout's width value; any other parent
    // gives its measured width, and with no parent the result is 0.
    if (isFlexLike() && getWidget().getParent() instanceof ChildLayout)
      return ((ChildLayout) getWidget().getParent()).getWidthValue();
    else if (getWidget().getParent() != null)
      return ((ViewGroup) getWidget().getParent()).getMeasuredWidth();
    return 0;
  }

  public Object getBorderColor() {
    return super.getTable(borderColorKey);
  }

  public Object getFlexRight(long unit) {
    if (layoutType == FLEX_LAYOUT) {
      View widget = getWidget();
      if (widget == null) {
        return -1;
      }
      ViewGroup.LayoutParams layoutParams = widget.getLayoutParams();
      if (layoutParams != null && layoutParams instanceof ChildLayout.FlexParams) {
        if (unit == -1L) {
          return ((ChildLayout.FlexParams) layoutParams).right;
        }
        return (double) ChildLayout.UnitConverter.toDimension(((ChildLayout.FlexParams) layoutParams).right,
            ((ParentLayout) getParent()).getLayoutContext(), getMeasuredWidth());
      }
    }
    return -1;
  }

  /**
   * Writes straight to the underlying table through the superclass, bypassing any setTable
   * override in subclasses.
   */
  public void setTableDirect(Object key, Object value) {
    super.setTable(key, value);
  }

  public Animator2 copyAnimator2(Animator2 animator) {
    Animator2 newAnimObj;
    if (animator != null) {
      // A non-null animator is duplicated through the copy constructor, while null yields a blank
      // Animator2, so callers always get a usable object.
      newAnimObj = new Animator2(animator);
      return newAnimObj;
    }
    return new Animator2();
  }
}
