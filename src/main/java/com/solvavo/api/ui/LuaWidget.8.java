/*
 * Links a script-side table (read and written through getTable and setTable) to an Android View
 * returned by getWidget(), keeping layout values, bounds, alpha, touch callbacks, gestures and
 * animations in step between the two. Most view operations run only when state equals ACTIVE_STATE
 * and the view is non-null, and layout changes are written into the view's
 * ChildLayout.GroupLayoutParams. loadTouchCallbacks copies script callbacks into the handler
 * fields and attaches listeners. Gesture registrations share childRecords and one cacheHandle
 * listener. startAnimation3 treats the head of animationQueue as the current animation.
 */
package com.solvavo.api.ui;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONObject;

import tfffff.ImageCache;
import tfffff.GestureDispatcher;
import tfffff.TableValues;
import tfffff.ParentLayout;
import tfffff.ContainerWidget;
import tfffff.ChildLayout;
import tfffff.ChildRecord;
import tfffff.ScrollableWidget;
import tfffff.DebugLog;
import tfffff.AnimationHolder;
import tfffff.BoxWidget;
import tfffff.Duplicable;
import tfffff.CacheHandle;
import tfffff.WidgetNode;
import tfffff.AnimationCallback;
import tfffff.Animation2;
import tfffff.AnimationKeyframe;
import tfffff.EventHost;
import tfffff.WidgetNode2;

public abstract class LuaWidget extends KonyJSObject implements WidgetNode, Duplicable, WidgetNode2, ChildLayout.ChildLayoutListener {

	public static int UNSET_STATE;
	public static int ACTIVE_STATE;
	public static LuaWidget activeWidget;
	/**
	 * Starts at UNSET_STATE; getLayoutValue, setWidgetAlpha, setLayoutParam, setLayoutSize and
	 * startAnimation3 do nothing unless it equals ACTIVE_STATE, and computeRelativeOffset returns
	 * null while it equals UNSET_STATE.
	 */
	public int state = LuaWidget.UNSET_STATE;
	public boolean animatingFlag = false;
	
	public LuaTable extraTable;
	private boolean alphaOverridden = false;
	/**
	 * Filled by loadTouchCallbacks: moveHandler from onDragKey, onPressCallback from onTouchStart,
	 * drawHandler from onTouchMove, onClickFunction from onTouchEnd and focusHandler from
	 * onTouchCancel; hoverHandler is called by updateBoundsTable.
	 */
	public Function onPressCallback, onClickFunction, moveHandler, drawHandler,
	focusHandler, hoverHandler;

	public LuaWidget parentWidget2;
	private float alpha = 1;
	/**
	 * Replaced from the view in updateBoundsTable for flex-like widgets; its bounds feed the
	 * bounds table, and loadTouchCallbacks attaches the animation holder only when it is non-null.
	 */
	public ChildLayout.GroupLayoutParams layoutParams;
	
	public Matrix transformMatrix = null;
	public static String boundsKey;
	public static String animationKey2;
	public static String onDragKey;
	public ParentLayout parentLayout;
	public EventHost eventHost;
	public ArrayList<AnimationEntry> animationQueue = new ArrayList<AnimationEntry>();
	public GestureDispatcher gestureDispatcher = null;
	public boolean animating = false;

	private Object animationHolder2 = new AnimationHolder();
	/**
	 * Holds one record per registerGesture call, in registration order; the shared touch listener
	 * walks them by index.
	 */
	public Vector<ChildRecord> childRecords = new Vector<ChildRecord>();
	/**
	 * Created on the first registerGesture call only, so every later registration reuses the same
	 * listener.
	 */
	public CacheHandle cacheHandle = null;

    
	@Override
	public void updateBoundsTable() {
		// Reuses the table already stored under boundsKey, so script references to it stay valid;
		// a new table is made only when none is present.
		Object obj = super.getTable(boundsKey);
		LuaTable bounds = null;
		if (obj instanceof LuaTable) {
			bounds = (LuaTable) obj;
		} else {
			bounds = new LuaTable();
		}
		// Flex-like widgets re-read their params from the view so the table shows the current
		// layout, not the value cached in the field.
		if (isFlexLike()) {
			layoutParams = (ChildLayout.GroupLayoutParams) this.getWidget()
					.getLayoutParams();
		}
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		// Without params or bounds, all four entries are written as 0, so stale values never
		// remain in the table.
		if (layoutParams != null && layoutParams.bounds != null) {
			x = TableValues.toPixels(layoutParams.bounds.left);
			y = TableValues.toPixels(layoutParams.bounds.top);
			w = TableValues.toPixels(layoutParams.bounds.right);
			h = TableValues.toPixels(layoutParams.bounds.bottom);
		}
		bounds.setTable("x", (double) x);
		bounds.setTable("y", (double) y);
		bounds.setTable("width", (double) w);
		bounds.setTable("height", (double) h);
		super.setTable(boundsKey, bounds);
		// The hover callback runs after the bounds table is stored, so it sees the new values; its
		// event is null when there is no eventHost.
		if(this.hoverHandler!=null){
			LuaTable hoverEvent = null;
			try {
				if (this.eventHost != null) {
					hoverEvent = this.eventHost.buildEvent(this.getWidget(), this.parentLayout, false);

				}				
				hoverHandler.execute(new Object[]{this, hoverEvent});
				
			} catch( Exception e ) {
				// Failures in building the event or in the callback are logged at level 2 and
				// swallowed, so a bounds update never throws to its caller.
				KonyApplication.getLogger().log(2, "LuaWidget", Log.getStackTraceString(e));
			}
		}
	}

	
	/**
	 * Returns -1 when inactive, viewless or not using GroupLayoutParams. With l == -1 it returns
	 * the raw packed layoutValue; otherwise it resolves the size against the parent's layout
	 * dimension and width, and the -2.0 result is replaced by the measured height. Callers get an
	 * Integer, Long or Double.
	 */
	public Object getLayoutValue(long l) {
		if (this.state == ACTIVE_STATE) {
			final View v = this.getWidget();
			if (v == null) {
				return -1;
			}

			final ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp != null && lp instanceof ChildLayout.GroupLayoutParams) {
				if (l == -1L) {
					return ((ChildLayout.GroupLayoutParams) lp).layoutValue;
				} else {
					double height = ChildLayout.LayoutMath.computeLayoutSize(((ChildLayout.GroupLayoutParams) lp).layoutValue,
							((ParentLayout) this.getParent()).getLayoutDim(), this.getParentWidth());
					if (height == -2.0) {
						return (double) this.getWidget().getMeasuredHeight();
					}
					return height;
				}
			}
		}
		return -1;
	}

	public void registerGesture(int type, Object pluginInfo,
			Object jsFunction) {

		// Gestures are registered only when the parent is a ContainerWidget; otherwise the call
		// has no effect.
		LuaWidget parent = this.getParent();
		if (!(parent instanceof ContainerWidget)) {
			return;
		}

		// Defaults to one finger; a table such as {fingers = 2} gives 2, and the value must be a
		// Double.
		int fingersReq = 1;
		if (pluginInfo != LuaNil.nil) {
			Object fingers = ((LuaTable) pluginInfo).getTable("fingers");
			if (fingers != LuaNil.nil) {
				fingersReq = (int) ((Double) fingers).intValue();
			}
		}
		ImageCache ic = new ImageCache(fingersReq);
		ic.attachTo(this);
		ChildRecord cr = new ChildRecord(fingersReq, ic);

		final ImageCache cache = cr.imageCache;
		// The callback and its plugin info are stored only for the TYPE_KEY gesture type; other
		// types still add a record but hold no callback.
		if (type == ImageCache.TYPE_KEY.intValue()) {
			cache.primaryMap.put(new Integer(type), jsFunction);
			cache.secondaryMap.put(new Integer(type), pluginInfo);
		}
		childRecords.add(cr);

		if (cacheHandle == null) {
			cacheHandle = new CacheHandle() {
				@Override
				public void onTouchEvent(final MotionEvent event) {
					// The count is read once, so records added while a touch is being handled are
					// not visited in this pass. On UP or CANCEL the gestureState update and
					// dispatch run once for the whole widget.
					final int maxCount = childRecords.size();
					for (int i = 0; i < maxCount; i++) {

						if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							if (extraTable != null) {
								extraTable.setTable("gestureState", 3);
								if (gestureDispatcher != null) {
									gestureDispatcher.dispatch(LuaWidget.this,
											extraTable);
								}
							}
							break;

						} else {
							// On ACTION_DOWN, getCommonParent is called with the current
							// activeWidget before the event is forwarded.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (activeWidget != null) {
									LuaWidget.getCommonParent(
											LuaWidget.this, activeWidget);
								}
							}
							// Every action other than UP and CANCEL goes to each record's touch
							// handler in order.
							childRecords.elementAt(i).touchHandler
									.onTouchEvent(event);
						}

					}
				}
			};
			// A container listens on its own ChildLayout; any other widget listens on its parent's
			// layout.
			ChildLayout cl = (this instanceof ContainerWidget) ? (ChildLayout) this
					.getWidget()
					: (ChildLayout) ((ContainerWidget) parent).getWidget();
			cl.addTouchListener(cacheHandle);
		}
	}

	/**
	 * Returns null unless the offset is a table with x and y, the parent is a LuaWidget and
	 * neither widget is in UNSET_STATE.
	 */
	public LuaTable computeRelativeOffset(Object rOffset, Object relParent) {

		if (rOffset instanceof LuaTable && relParent instanceof LuaWidget) {
			LuaTable offset = (LuaTable) rOffset;
			LuaWidget relativeParent = (LuaWidget) relParent;
			if (this.state == UNSET_STATE || relativeParent.state == UNSET_STATE) {
				return null;
			}

			if (offset != null && offset.getTable("x") != LuaNil.nil
					&& offset.getTable("y") != LuaNil.nil) {
				long xLayout = 0;
				long yLayout = 0;
				int x = 0;
				int y = 0;

				// The x and y layout values are resolved against this widget's own layout
				// dimension when it is a container, against its parent's when the parent is one,
				// and otherwise against the fixed dimension below.
				if (this instanceof ContainerWidget) {
					xLayout = ChildLayout.LayoutMath.parseLayoutValue(offset
							.getTable("x"));
					yLayout = ChildLayout.LayoutMath.parseLayoutValue(offset
							.getTable("y"));
					x = (int) ChildLayout.LayoutMath.computeLayoutSize(
							xLayout, ((ParentLayout) this)
							.getLayoutDim(), this
							.getWidget().getWidth());
					y = (int) ChildLayout.LayoutMath.computeLayoutSize(
							yLayout, ((ParentLayout) this)
							.getLayoutDim(), this
							.getWidget().getHeight());

				} else {
					if (this.parentWidget2 instanceof ContainerWidget) {
						xLayout = ChildLayout.LayoutMath.parseLayoutValue(offset
								.getTable("x"));
						yLayout = ChildLayout.LayoutMath.parseLayoutValue(offset
								.getTable("y"));
						x = (int) ChildLayout.LayoutMath.computeLayoutSize(
								xLayout, ((ParentLayout) this.parentWidget2)
								.getLayoutDim(), this
								.getWidget().getWidth());
						y = (int) ChildLayout.LayoutMath.computeLayoutSize(
								yLayout, ((ParentLayout) this.parentWidget2)
								.getLayoutDim(), this
								.getWidget().getHeight());

					} else {
						xLayout = ChildLayout.LayoutMath.parseLayoutValue(offset
								.getTable("x"));
						yLayout = ChildLayout.LayoutMath.parseLayoutValue(offset
								.getTable("y"));
						x = (int) ChildLayout.LayoutMath.computeLayoutSize(
								xLayout, 268435456L, this
								.getWidget().getWidth());
						y = (int) ChildLayout.LayoutMath.computeLayoutSize(
								yLayout, 268435456L, this
								.getWidget().getHeight());
					}
				}
				int relX = this.getAbsoluteLeft(relativeParent.getWidget());
				int relY = this.getAbsoluteTop(relativeParent.getWidget());
				int widgetX = this.getAbsoluteLeft(this.getWidget());
				int widgetY = this.getAbsoluteTop(this.getWidget());
				// The result is widgetX + x - relX in pixels; for example, a widget at absolute
				// left 300, a parent at 100 and x resolving to 20 give finalX = -220, stored as
				// toPixels(220).
				int finalX = relX - widgetX - x;
				int finalY = relY - widgetY - y;
				LuaTable offSetTable = new LuaTable();
				offSetTable.setTable("x", TableValues.toPixels(finalX * -1));
				offSetTable.setTable("y", TableValues.toPixels(finalY * -1));
				return offSetTable;
			}
		}

		return null;
	}

	 public String describe(LuaTable context) {
			return this.describeWith(context, null);
		}
	
	/**
	 * NaN is ignored. From Honeycomb on, View.setAlpha is used; on older levels alpha is applied
	 * only when alphaOverridden is set.
	 */
	public void setWidgetAlpha(final float a) {

		if (this.state == ACTIVE_STATE) {
			final View component = this.getWidget();
			if (component == null || Float.isNaN(a)) {
				return;
			}

			if (KonyMain.apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
				component.setAlpha(a);
			} else {
				if (alphaOverridden) {
					applyAlpha(component, a);
				}
			}
		}
	}

	public void resetTranslationX() {
		View view = this.getWidget();
		if (view == null) {
			return ;
		}
		view.setTranslationX(0);
	}

	/**
	 * Only records the flag in animatingFlag; the view itself is not changed.
	 */
	public void setHidden(boolean flag)
	{
		animatingFlag = flag;
	}
	
	/**
	 * From Honeycomb on, p is an offset from the view's layout top, so top 50 and p 10 give y 60;
	 * older levels scroll the content to p instead, keeping scrollX.
	 */
	public void setWidgetY(float p) {
		if (KonyMain.apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
			this.getWidget().setY(p + this.getWidget().getTop());
		} else {
			final View v = this.getWidget();
			v.scrollTo(v.getScrollX(), (int) p);
		}
	}

	/**
	 * Tells whether the given widget needs an overlay.
	 * 
	 * @param w
	 *            The widget object corresponding to the widget.
	 * @return false for a scrollable widget with either of its flags set,
	 *         true for box widgets and for maps, browsers, segments and tab
	 *         panes, false otherwise.
	 */
	public boolean requiresOverlay(LuaWidget w) {

		if (w instanceof ScrollableWidget) {
			ScrollableWidget scrollable = (ScrollableWidget) w;
			if (scrollable.isEnabledFlag() || scrollable.isVisibleFlag()) {
				return false;
			}
		}

		if (w != null) {
			// Interning makes the == comparisons with the string literals below match by content,
			// because literals are interned too.
			String widgetType = w.getType().intern();
			if ((w instanceof BoxWidget || widgetType == "Map"
					|| widgetType == "Browser" || widgetType == "SegmentUI2"
					|| widgetType == "TabPane")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * With axis -1 the value must be an already packed Long; otherwise a Float is packed by
	 * toLayoutLong for that axis. Only the params field is written, and no layout pass is
	 * requested here.
	 */
	public void setLayoutParam(Object value, long axis) {
		if (this.state == ACTIVE_STATE) {
			final View v = this.getWidget();
			if (v == null) {
				return;
			}

			final ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp != null && lp instanceof ChildLayout.GroupLayoutParams) {

				if (axis == -1L) {
					((ChildLayout.GroupLayoutParams) lp).layoutParam = ((Long) value)
							.longValue();
				} else {
					((ChildLayout.GroupLayoutParams) lp).layoutParam = ChildLayout.LayoutMath
							.toLayoutLong((double) (Float) value, axis);
				}
			}
		}
	}

	/**
	 * Stops the animation and clears the reference so a second call does nothing; the entry itself
	 * stays in animationQueue.
	 */
	public void cancelAnimation(AnimationEntry crtAnim, boolean rotation) {
		if (crtAnim != null && crtAnim.animation != null) {
			crtAnim.animation.stop(rotation);
			crtAnim.animation = null;
		}
	}

	public void startAnimation3(Object animations, Object perspective,
			Object finishCallback, boolean start) {

		if (animations == LuaNil.nil) {
			return;
		}
		
		if (this.state != ACTIVE_STATE) {
			return;
		}
		
		// The caller must pass keyframes in this nested structure; any other object fails the cast
		// when it is used.
		SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> hashtable = (SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>>) animations;
		// A queued animation that is not running is cancelled or removed first. The new bridge is
		// then created, and run when start is true.
		if (animationQueue != null && animationQueue.size() > 0 && !animating) {
			if (start) {
				this.cancelAnimation(animationQueue.get(0), false);
			} else {
				this.removeAnimation(animationQueue.get(0), true);
			}

			KonyApplication.getLogger().log(0, "LuaWidget","animation called again when one is running");
			Animation2 newAnim2 = createAnimationBridge(hashtable, perspective, finishCallback);
			if (start) {
				newAnim2.runAnimation(hashtable, start, perspective, finishCallback);
			}
		} else {
			// With nothing pending, only flex-like widgets and containers are animated; other
			// widgets ignore the call.
			if (isFlexLike() || this instanceof ContainerWidget) {
				Animation2 newAnim2 = createAnimationBridge(hashtable, perspective, finishCallback);
				if (start) {
					newAnim2.runAnimation(hashtable, start, perspective, finishCallback);
				}
			}
		}
	}

	/**
	 * Keeps a running animation with its keyframes, whose TreeMap keeps the float keys sorted,
	 * plus the perspective in firstArgument and the finish callback in endData.
	 */
	public class AnimationEntry {
		public Animation2 animation;
		public Object firstArgument;
		public Object endData;
		public SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes;

		public AnimationEntry(Animation2 animation,
				SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes, Object perspective,
				Object callback) {

			this.animation = animation;
			firstArgument = perspective;
			endData = callback;
			this.keyframes= keyframes;
		}
	}


	

	/** Reads the touch callbacks from the table and attaches the touch listener for each one that is set. */
	public void loadTouchCallbacks() {

		
		// Each key that is present stores its callback and attaches the touch listener; each
		// absent key clears the field, so reloading after a callback is removed drops the old
		// handler.
		Object moveCallback = super.getTable(onDragKey);
		if (moveCallback != LuaNil.nil) {
			this.moveHandler = (Function) moveCallback;
			this.attachTouchListener();
		} else {
			this.moveHandler = null;
		}


		moveCallback = super.getTable("onTouchStart");
		if (moveCallback != LuaNil.nil) {
			this.onPressCallback = (Function) moveCallback;
			this.attachTouchListener();
		} else {
			this.onPressCallback = null;
		}

		moveCallback = super.getTable("onTouchMove");
		if (moveCallback != LuaNil.nil) {
			this.drawHandler = (Function) moveCallback;
			this.attachTouchListener();
		} else {
			this.drawHandler = null;
		}

		moveCallback = super.getTable("onTouchEnd");
		if (moveCallback != LuaNil.nil) {
			this.onClickFunction = (Function) moveCallback;
			this.attachTouchListener();
		} else {
			this.onClickFunction = null;
		}

		moveCallback = super.getTable("onTouchCancel");
		if (moveCallback != LuaNil.nil) {
			this.focusHandler = (Function) moveCallback;
			this.attachTouchListener();
		} else {
			this.focusHandler = null;
		}

		// Takes a copy of the view's current matrix on Honeycomb and above, for layout containers
		// and flex-like widgets.
		if (this.isLayoutContainer() || this.isFlexLike()) {
			if (KonyMain.apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
				this.transformMatrix = new Matrix(this.getWidget()
						.getMatrix());
			}
		}
		if ((this.isLayoutContainer() || this.isFlexLike())
				&& this.layoutParams != null
				) {
			((AnimationHolder) this.animationHolder2).attach(this);

		}
		// Reapplies the stored alpha and the holder's transform after the callbacks are loaded.
		setWidgetAlpha(this.alpha);
		this.applyTransform(this.animationHolder2);
		if (super.getTable(animationKey2) != LuaNil.nil) {
			this.registerTouchListener();
		}
	}

	/**
	 * Same rules as setLayoutParam, but the result is written to layoutSize.
	 */
	public void setLayoutSize(Object value, long axis) {
		if (this.state == ACTIVE_STATE) {
			final View v = this.getWidget();
			if (v == null) {
				return;
			}
			final ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp != null && lp instanceof ChildLayout.GroupLayoutParams) {
				if (axis == -1L) {
					((ChildLayout.GroupLayoutParams) lp).layoutSize = ((Long) value)
							.longValue();
				} else {
					((ChildLayout.GroupLayoutParams) lp).layoutSize = ChildLayout.LayoutMath
							.toLayoutLong((double) (Float) value, axis);
				}
			}
		}
	}

	public void sendAnalytics(final String event, final String itemName,
			final JSONObject itemData) {
		// Sends only while DebugLog is enabled; otherwise the call does nothing.
		if (DebugLog.isEnabled()) {
			DebugLog.send(this, event, itemName, itemData);
		}
	}

	public void animate(LuaTable aConfig, AnimationCallback cb) {
		// A null config is ignored; otherwise playAnimation is called with false.
		if (aConfig==null){
			return;
		}
		this.playAnimation(aConfig, cb, false);
	}

	
	public void applyShadow() {
		// Runs only from Lollipop on; shadowDepth becomes the elevation and shadowType the outline
		// type, both as Doubles cut to int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Object _shadowObject = super.getTable("shadowDepth");
			if (_shadowObject != LuaNil.nil) {
				this.setElevation(((Double) _shadowObject).intValue());
			}

			_shadowObject = super.getTable("shadowType");
			if (_shadowObject != LuaNil.nil) {
				this.setOutlineType(((Double) _shadowObject).intValue());
			}
		}
	}
}
