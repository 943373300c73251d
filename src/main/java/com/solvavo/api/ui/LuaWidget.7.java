/*
 * Base widget whose script-visible properties live in its inherited table and whose writes to
 * those properties are turned into styling hooks, change notifications and layout queries.
 * setProperty2 is the entry point for writes: containers and flex-like widgets also forward to
 * setProperty3, then a one-entry change table goes to the controller, a CollectionView parent is
 * marked dirty, and finally the key selects a styling callback. The state field gates most work:
 * writes are ignored while it equals UNSET_STATE, and the layout getters and getHolder answer only
 * in ACTIVE_STATE. measureWidget measures on the main thread and blocks the caller until done,
 * while the gradient helpers convert between gradient tables and the shared animator2.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;
import support.Animation2;
import support.AnimationHolder;
import support.AnimationKeyframe;
import support.Animator2;
import support.AnimatorFactory;
import support.ChildContainer;
import support.ChildLayout;
import support.CollectionParent;
import support.ColorParser;
import support.ContainerWidget;
import support.Duplicable;
import support.GestureDispatcher;
import support.MainThreadTask;
import support.MeasurableWidget;
import support.ParentLayout;
import support.TableValues;
import support.ViewContext;
import support.ViewUtil;
import support.WidgetContext;
import support.WidgetNode;
import support.WidgetNode2;

public abstract class LuaWidget extends KonyJSObject implements WidgetNode, Duplicable, WidgetNode2, ChildLayout.ChildLayoutListener {

	/**
	 * setProperty2 matches keys with ==, so a caller must pass these exact String instances (or
	 * interned literals) for a branch to fire.
	 */
	public static String borderColorGradientKey = "borderColorGradient";
	public static String heightKey;
	public static String inheritableKey;
	public static String anchorPointKey;
	public static String borderColorKey;
	public static String backgroundColorKey;
	public static String widthKey;
	public static String alphaKey2;
	public static String gradientKey;
	public static String borderWidthKey;
	public static String animationKey2;
	public static String colorGradientKey;
	public static String clipToBoundsKey;
	public static int UNSET_STATE;
	public static int ACTIVE_STATE;
	private WidgetType widgetType;
	public WidgetContext controller;
	public ViewContext bindingTarget;
	public LuaWidget parentWidget2;
	/**
	 * Widgets start unset; layout getters return -1 and setProperty2 does nothing until state
	 * becomes ACTIVE_STATE.
	 */
	public int state = UNSET_STATE;
	public ChildContainer animationListener = null;
	public boolean hoverFlag = false;
	private Object animationHolder2 = new AnimationHolder();
	public boolean focusedFlag = false;
	public GestureDispatcher animator = null;

	/**
	 * While true, setProperty2 skips both the controller notification and the CollectionView dirty
	 * mark but still runs the styling dispatch.
	 */
	private boolean copyingProperties = false;
	/**
	 * runPendingAction plays only the head of this list and never removes it, so the same entry
	 * replays until something else dequeues it.
	 */
	public ArrayList<PendingAction> animationQueue = new ArrayList<PendingAction>();

	/**
	 * Bundles the four arguments later handed to Animation2.play by runPendingAction.
	 */
	public class PendingAction {
		public Animation2 animation;
		public Object firstArgument;
		public Object endData;
		public SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes;

		public PendingAction(Animation2 animation, SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes, Object firstArgument, Object endData){
			this.animation = animation;
			this.firstArgument = firstArgument;
			this.endData = endData;
			this.keyframes = keyframes;
		}
	}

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

		/**
		 * Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
		 * so "label" fails where "LABEL" succeeds.
		 */
		public static WidgetType fromName(String name) {
			return Enum.valueOf(WidgetType.class, name);
		}
	}

	public Animator2 animator2 = null;

	/**
	 * Containers get setProperty3 first, then every widget notifies bindings and applies styling;
	 * nothing happens before activation.
	 */
	public void setProperty2(Object key, Object value) {
		if (state == UNSET_STATE) {
			return;
		}
		if (this instanceof ContainerWidget || isFlexLike()) {
			setProperty3(key, value);
		}
		if (!copyingProperties && controller != null && bindingTarget != null) {
			// LuaNil is swapped for JSNull so the controller sees a script null instead of the Lua
			// sentinel.
			LuaTable changes = new LuaTable();

			if (value == LuaNil.nil) {
				changes.setTable(key, JSNull.jsNull);
			} else {
				changes.setTable(key, value);
			}
			controller.notifyPropertyChange(this, bindingTarget, changes);

			// The key is cast to String here, so a non-String key throws ClassCastException once a
			// controller and binding target are set.
			String s = ((String) key).intern();
			// Writes to cloneId never dirty the CollectionView parent, and hoverFlag suppresses
			// the mark for every other key.
			if (getParent() != null && getParent().getType().intern() == "CollectionView" && !s.equalsIgnoreCase("cloneId")) {
				if (!hoverFlag) {
					((CollectionParent) getParent()).markChildDirty(this);
				}
			}
		}

		if (key == backgroundColorKey) {
			if (ViewUtil.hasValue(value)) {
				// A table is read as a gradient (colors, angle, stops); a string is one color, and
				// parse errors are swallowed so the old color stays.
				if (value instanceof LuaTable) {
					int[] colors = parseColors(value);
					int angle = parseAngle(value);
					float stops[] = parseStops(value);
					onEvent(colors, angle, stops);
				} else if (value instanceof String) {
					try {
						onDataChanged(ColorParser.parseColor(value));
					} catch (Exception e) {}
				}
			} else {
				// Any value ViewUtil.hasValue rejects clears the background by passing LuaNil.
				onDataChanged(LuaNil.nil);
			}
		} else if (key == borderColorGradientKey && value != LuaNil.nil && (value instanceof LuaTable)) {
			int[] colors = parseColors(value);
			int angle = parseAngle(value);
			float stops[] = parseStops(value);
			onPropertyIndexed(colors, angle, stops);
		} else if (key == borderWidthKey && value != LuaNil.nil && value instanceof Double) {
			onPropertyChanged(value);
		} else if (key == borderColorKey && value != LuaNil.nil) {
			if (ViewUtil.hasValue(value)) {
				try {
					onBorderColorChanged(ColorParser.parseColor(value));
				} catch (Exception e) {}
			} else {
				onBorderColorChanged(LuaNil.nil);
			}
		} else if (key == alphaKey2 && value != LuaNil.nil && value instanceof Double) {
			onChildChanged(value);
		} else if (key == "clipView" && value != LuaNil.nil) {
			applyOutline((LuaTable) value);
		} else if (key == "shadowDepth" && value != LuaNil.nil) {
			// The value must be a Double; shadowDepth 4.7 becomes elevation 4 because intValue
			// truncates.
			setElevation(((Double) value).intValue());
		} else if (key == "shadowType" && value != LuaNil.nil) {
			setOutlineType(((Double) value).intValue());
		} else if (key == "blur" && value != LuaNil.nil) {
			onBlurChanged(value);
		} else if (key == animationKey2) {
			if (value != LuaNil.nil) {
				registerTouchListener();
			} else {
				if (focusedFlag) {
					releaseChildCaches();
					animator = null;
				}
				focusedFlag = false;
			}
		}
	}

	/*
	 * Measures the widget on the main thread and blocks until the measured
	 * width and height are stored in the returned table.
	 */
	public Object measureWidget(final Object input) {
		// Stays empty unless the widget is active, flex-like and input is a table, so callers must
		// handle a table with no width or height.
		final LuaTable result = new LuaTable();

		// Holding the widget's lock during the wait serializes concurrent measure calls on the
		// same widget.
		synchronized (this) {
			MainThreadTask measureTask = new MainThreadTask(new Runnable() {

				@Override
				public void run() {
					if (state == ACTIVE_STATE && isFlexLike()) {
						if (input instanceof LuaTable) {
							LuaTable size = (LuaTable) input;
							Object widthValue = size.getTable(widthKey);
							Object mW = TableValues.parseDimension(widthValue, 1);
		
							Object heightValue = size.getTable(heightKey);
							Object mH = TableValues.parseDimension(heightValue, 1);
		
							int wMeasure = 0;
							int hMeasure = 0;
		
							int modeHeight = 0;
							int modeWidth = 0;
		
							// A null dimension or Double.MAX_VALUE leaves size 0 with mode 0,
							// which is MeasureSpec.UNSPECIFIED; parentWidget2 must wrap a
							// ChildLayout here.
							if (mW != null && ((Double) mW).doubleValue() != Double.MAX_VALUE) {
								wMeasure = (int) ChildLayout.LayoutMath.toPixels(
										ChildLayout.LayoutMath.toDimension(mW),
										((ChildLayout) parentWidget2.getWidget()).getUnitScale(),
										((ChildLayout) parentWidget2.getWidget()).getMeasureBase());
		
								// A converted size of 0 measures exactly to zero; any positive
								// size, say 120 px, becomes AT_MOST 120.
								modeWidth =  (wMeasure == 0)? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
		
							}
		
							// Height converts against the parent's layout base while width used
							// its measure base.
							if (mH != null && ((Double) mH).doubleValue() != Double.MAX_VALUE) {
								hMeasure = (int) ChildLayout.LayoutMath.toPixels(
										ChildLayout.LayoutMath.toDimension(mH), 
										((ChildLayout) parentWidget2.getWidget()).getUnitScale(),
										((ChildLayout) parentWidget2.getWidget()).getLayoutBase());
		
								modeHeight = (hMeasure == 0)? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
		
							}
		
							int widthSpec = View.MeasureSpec.makeMeasureSpec(wMeasure, modeWidth);
							int heightSpec = View.MeasureSpec.makeMeasureSpec(hMeasure, modeHeight);
		
							int measuredHeight, measuredWidth;
							// MeasurableWidget reports its declared size, so the specs built above
							// are ignored for it.
							if (getWidget() instanceof MeasurableWidget) {
								measuredWidth = (int) ChildLayout.LayoutMath.toPixels(((MeasurableWidget) getWidget()).getDeclaredWidth(),
										((ChildLayout) parentWidget2.getWidget()).getUnitScale(), 
										((ChildLayout) parentWidget2.getWidget()).getMeasureBase());
		
								measuredHeight = (int) ChildLayout.LayoutMath.toPixels(((MeasurableWidget) getWidget()).getDeclaredHeight(),
										((ChildLayout) parentWidget2.getWidget()).getUnitScale(),
										((ChildLayout) parentWidget2.getWidget()).getLayoutBase());
										
							} else {
								View v = getWidget();
		
								v.measure(widthSpec, heightSpec);
		
								measuredWidth = v.getMeasuredWidth();
								measuredHeight = v.getMeasuredHeight();
							}
		
							Object resultWidth = TableValues.toDimensionValue(measuredWidth);
							result.setTable(widthKey, resultWidth);
		
							Object resultHeight = TableValues.toDimensionValue(measuredHeight);
							result.setTable(heightKey, resultHeight);
						}
					}
				}
			});

			// The task runs on the main looper while waitForCompletion blocks this thread until
			// run returns.
			Handler pendingHandler = new Handler(Looper.getMainLooper());
			pendingHandler.post(measureTask);
			measureTask.waitForCompletion();

			return result;
		}
	}
	
	/**
	 * Returns the raw entry under borderWidthKey with no conversion.
	 */
	public Object getRotation() {
		return super.getTable(borderWidthKey);
	}

	/**
	 * Returns -1 when inactive, without a view or without GroupLayoutParams; index -1 gives the
	 * stored value, any other index converts it to pixels against getParentMeasure.
	 */
	public Object getLayoutLeft(final long index) {
		if (state == ACTIVE_STATE) {
			View v = getWidget();
			if (v == null) {
				return -1;
			}
			ViewGroup.LayoutParams params = v.getLayoutParams();
			if (params != null && params instanceof ChildLayout.GroupLayoutParams) {
				if (index == -1) {
					return ((ChildLayout.GroupLayoutParams) params).left;
				} else {
					return (double) ChildLayout.LayoutMath.toPixels(((ChildLayout.GroupLayoutParams) params).left,
							((ParentLayout) getParent()).getUnitScale(), getParentMeasure());
				}
			}
		}
		return -1;
	}

	/**
	 * Returns null when the value is not a table or lacks "colors"; a list entry is parsed color
	 * by color.
	 */
	public int[] parseColors(Object colors) {
		int[] arrayColors = null;

		if (colors instanceof LuaTable) {
			Hashtable colorsMap = ((LuaTable) colors).map;
			if (colorsMap.containsKey("colors")) {
				if (colorsMap.get("colors") instanceof LuaTable) {
					Vector vector = ((LuaTable) colorsMap.get("colors")).list;
					arrayColors = new int[vector.size()];
					for (int j = 0; j < vector.size(); j++) {
						arrayColors[j] = ColorParser.parseColor(vector.get(j));
					}
				} else {
					// gradientToTable stores an int[] under "colors", so a table it produced comes
					// back through this cast.
					arrayColors = ((int[]) (colorsMap.get("colors")));
				}
			}
		}

		return arrayColors;
	}

	/**
	 * Same rules as getLayoutLeft, reading top.
	 */
	public Object getLayoutTop(final long index) {
		if (state == ACTIVE_STATE) {
			View v = getWidget();
			if (v == null) {
				return -1;
			}
			ViewGroup.LayoutParams params = v.getLayoutParams();
			if (params != null && params instanceof ChildLayout.GroupLayoutParams) {
				if (index == -1) {
					return ((ChildLayout.GroupLayoutParams) params).top;
				} else {
					return (double) ChildLayout.LayoutMath.toPixels(((ChildLayout.GroupLayoutParams) params).top,
							((ParentLayout) getParent()).getUnitScale(), getParentMeasure());
				}
			}
		}
		return -1;
	}
	
	public WidgetType getWidgetType() {
		return widgetType;
	}

	/**
	 * Parses the stored entry on every call rather than caching it.
	 */
	public Animator2 getGradient() {
		Object result = super.getTable(gradientKey);
		return AnimatorFactory.parse(result);
	}
	
	public Object getOpacity(){
		return super.getTable(alphaKey2);
	}

	/**
	 * Unlike getGradient, a nil entry yields null without calling the parser.
	 */
	public Animator2 getColorGradient() {
		Object result = super.getTable(colorGradientKey);
		if (result != LuaNil.nil) {
			return AnimatorFactory.parse(result);
		}
		return null;
	}


	/**
	 * A nil clip value counts as false; the flag is pushed to animationListener before
	 * computeColors receives it.
	 */
	public int[] resolveClipToBounds(Object animColor, LuaWidget markerFocus) {
		Object clipValue = super.getTable(clipToBoundsKey);
		boolean clipValue2 = false;
		if (clipValue != LuaNil.nil) {
			clipValue2 = ((Boolean) clipValue).booleanValue();
		}
		if (animationListener != null) {
			animationListener.setClipEnabled(clipValue2);
		}
		return computeColors(animColor, markerFocus, clipValue2);
	}

	/**
	 * Walks up parentWidget2 until an ancestor holds a non-nil value; if none does, the root's own
	 * null or nil comes back.
	 */
	public Object getInheritedValue() {
		Object result = super.getTable(inheritableKey);
		if (result == null || result == LuaNil.nil) {
			if (parentWidget2 != null) {
				result = parentWidget2.getInheritedValue();
			}
		}
		
		return result;
	}

	public Object getShadowOffset(){
		return super.getTable(anchorPointKey);
	}

	/**
	 * Same as getLayoutLeft, but pixel conversion uses getParentWidth rather than
	 * getParentMeasure.
	 */
	public Object getLayoutRight(final long index) {
		if (state == ACTIVE_STATE) {
			View v = getWidget();
			if (v == null) {
				return -1;
			}
			ViewGroup.LayoutParams params = v.getLayoutParams();
			if (params != null && params instanceof ChildLayout.GroupLayoutParams) {
				if (index == -1) {
					return ((ChildLayout.GroupLayoutParams) params).right;
				} else {
					return (double) ChildLayout.LayoutMath.toPixels(((ChildLayout.GroupLayoutParams) params).right,
							((ParentLayout) getParent()).getUnitScale(), getParentWidth());
				}
			}
		}
		return -1;
	}
	
	/**
	 * With animator2 set and a non-nil color, that shared animator is mutated to a single primary
	 * color and returned; otherwise the freshly parsed gradient is.
	 */
	public Animator2 buildGradient(Object cVal) {
		Animator2 gradient = getGradient();
		if (animator2 != null && cVal != null && cVal != LuaNil.nil) {
			animator2.setPrimaryColor((Integer) cVal);
			animator2.setColorList(null);
			return animator2;
		}
		return gradient;
	}

	/**
	 * Requires animator2 to be non-null; the angle is stored as a double so parseAngle can read it
	 * back through its Double cast.
	 */
	public Object gradientToTable() {
		int[] columns = animator2.getColors();
		float[] fRatios = animator2.getColorStops();
		int angle = animator2.getAngle();

		LuaTable gradients = new LuaTable();
		gradients.setTable("angle", (double) angle);
		gradients.setTable("colors", columns);
		gradients.setTable("colorStops", fRatios);
		return gradients;
	}

	/**
	 * Returns -1 for a table without "angle" and 0 for a non-table, so callers can tell the cases
	 * apart.
	 */
	public int parseAngle(Object gradientTable) {
		if (gradientTable instanceof LuaTable) {
			Hashtable gradientMap = ((LuaTable) gradientTable).map;
			if (gradientMap.containsKey("angle")) {
				return ((Double) gradientMap.get("angle")).intValue();
			} else {
				return -1;
			}
		}
		return 0;
	}	
	

	/**
	 * Flex-like widgets inside a ChildLayout use its layout base, others their parent's measured
	 * width, and detached widgets 0.
	 */
	public int getParentWidth() {
		if (isFlexLike() && (getWidget().getParent() instanceof ChildLayout)) {
			return ((ChildLayout) getWidget().getParent()).getLayoutBase();
		} else if (getWidget().getParent() != null) {
			return ((ViewGroup) getWidget().getParent()).getMeasuredWidth();
		}
		return 0;
	}
	
	public Object getBounds(){
		return super.getTable(backgroundColorKey);
	}
	
	/**
	 * Same as getLayoutRight, reading bottom.
	 */
	public Object getLayoutBottom(final long index) {
		if (state == ACTIVE_STATE) {
			View v = getWidget();
			if (v == null) {
				return -1;
			}
			ViewGroup.LayoutParams params = v.getLayoutParams();
			if (params != null && params instanceof ChildLayout.GroupLayoutParams) {
				if (index == -1) {
					return ((ChildLayout.GroupLayoutParams) params).bottom;
				} else {
					return (double) ChildLayout.LayoutMath.toPixels(((ChildLayout.GroupLayoutParams) params).bottom,
							((ParentLayout) getParent()).getUnitScale(), getParentWidth());
				}
			}
		}
		return -1;
	}

	/**
	 * Yields the animation holder only when active, else -1.
	 */
	public Object getHolder() {
		if (state == ACTIVE_STATE) {
			return animationHolder2;
		}

		return -1;
	}
	
	/**
	 * Plays only when the head has an animation and the widget is flex-like or a container.
	 */
	public void runPendingAction(){
		// If size of queue is greater than 0, run it
		if(animationQueue.size() > 0){
			PendingAction pendingAction = animationQueue.get(0);
			if(pendingAction!=null) {
				if(pendingAction.animation!=null && (isFlexLike() || this instanceof ContainerWidget)){
					pendingAction.animation.play(pendingAction.keyframes, false, pendingAction.firstArgument, pendingAction.endData);
				}
			}
		}
	}
	/**
	 * A nil entry maps to null; any other value is turned into text with toString.
	 */
	public String getCloneId() {
		Object cloneId = super.getTable("cloneId");
		return (cloneId != LuaNil.nil)? cloneId.toString() : null;
	}
	
	/**
	 * The index argument is unused; only value is converted.
	 */
	public long toLongValue(int value, long index) {
		return ChildLayout.LayoutMath.toDimension(value);
	}

	/**
	 * Unlike buildGradient, this sets the secondary color and keeps the existing color list.
	 */
	public Animator2 buildGradientChecked(Object cVal) {
		Animator2 gradient = getGradient();
		if (animator2 != null && cVal != null && cVal != LuaNil.nil) {
			animator2.setSecondaryColor((Integer) cVal);
			return animator2;
		}
		return gradient;
	}
}
