/*
 * Base class for script-driven widgets that copies script property tables onto an Android view's
 * layout parameters, touch callbacks, alpha and transform state. loadFromTables copies the
 * recognised layout, touch and appearance entries from a layout table into this object's own
 * table. setProperty3 turns single keys into fields of layoutParams, callback fields, alpha or
 * transform state, then asks for a new layout. The direct setters act only while state equals
 * ACTIVE_STATE and a view exists, and write straight into that view's
 * ChildLayout.GroupLayoutParams. Touch callbacks stored by setProperty3 call attachTouchListener,
 * and registerTouchListener sets up a one-finger touch gesture guarded by focusedFlag.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.view.View;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

import tfffff.AnimationHolder;
import tfffff.Animator2;
import tfffff.ChildLayout;
import tfffff.Duplicable;
import tfffff.GestureConstants;
import tfffff.GestureDispatcher;
import tfffff.TableValues;
import tfffff.ViewUtil;
import tfffff.WidgetNode;
import tfffff.WidgetNode2;

public abstract class LuaWidget extends KonyJSObject implements WidgetNode, Duplicable, WidgetNode2, ChildLayout.ChildLayoutListener {
	/**
	 * State value that setLayoutDimension, applyPivot and setLayoutExtent2 compare against; in any
	 * other state they return without touching the view.
	 */
	public static int ACTIVE_STATE;
	public static String widthKey, heightKey;
	public static String keyFirst,keySecond;
	/**
	 * bottomKey is the only key given a value in this class; the other key fields start null until
	 * something assigns them.
	 */
	public static String paddingKey,bottomKey = "bottom";
	public static String minWidthKey, maxWidthKey, minHeightKey, maxHeightKey, zIndexKey, centerXKey,
	centerYKey;
	public static String doLayoutKey;

	public Function onPressCallback;
	public static String onDragKey;
	public Function attachCallback;
	public static String animationKey2;
	/**
	 * Starts as an empty AnimationHolder; the flipEffectKey branch of setProperty3 replaces it and
	 * binds it to this widget.
	 */
	private Object transformObject = new AnimationHolder();
	public static String alphaKey;
	/**
	 * Opacity handed to setWidgetAlpha; 1 means fully opaque and is also what a nil alpha resets
	 * to.
	 */
	private float alpha = 1f;
	public static String anchorPointKey;
	public static String flipEffectKey;
	public Function hoverHandler;
	public static String backgroundColorKey;
	public Function focusHandler;
	public Function touchEndHandler;
	public Function drawHandler;
	public boolean dirtyFlag=false;
	/**
	 * Set once registerTouchListener has registered its gesture, so later calls return early
	 * instead of registering a second one.
	 */
	public boolean focusedFlag = false;
	private boolean alphaOverridden = false;
	/**
	 * Read and written without null checks by setProperty3 and applyPivot, so it must be assigned
	 * before either runs.
	 */
	public ChildLayout.GroupLayoutParams layoutParams;
	/**
	 * Starts at UNSET_STATE, so the state-gated setters do nothing until state is moved to
	 * ACTIVE_STATE.
	 */
	public int state = UNSET_STATE;
	public GestureDispatcher animator = null;
	public Animator2 animator2 = null;

	/**
	 * For each recognised key, the value in tempLayoutTable is copied into this object's table
	 * through super.setTable. The subclass override is bypassed, so no per-key side effects run
	 * here.
	 */
	public void loadFromTables(LuaTable tempLayoutTable, LuaTable properties, LuaTable tempProps){

		// A null layout table skips everything, including the readRetainFlags call on properties.
		if (tempLayoutTable == null) {
		} else {
			Object tempLayoutProps;
			tempLayoutProps = tempLayoutTable.getTable(onDragKey);
			// Entries equal to LuaNil.nil are treated as absent and never overwrite a value
			// already in this object's table; the same rule holds for every key below.
			if (tempLayoutProps != LuaNil.nil) { 
				super.setTable(onDragKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable("onTouchStart");
			if (tempLayoutProps != LuaNil.nil) { 
				super.setTable("onTouchStart",tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable("onTouchMove");
			if (tempLayoutProps != LuaNil.nil) { 
				super.setTable("onTouchMove",tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable("onTouchEnd");
			if (tempLayoutProps != LuaNil.nil) { 
				super.setTable("onTouchEnd",tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable("onTouchCancel");
			if (tempLayoutProps != LuaNil.nil) { 
				super.setTable("onTouchCancel",tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(alphaKey);
			if (tempLayoutProps != LuaNil.nil) {
				super.setTable(alphaKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(flipEffectKey);
			if (tempLayoutProps != LuaNil.nil) {
				super.setTable(flipEffectKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(anchorPointKey);
			if(tempLayoutProps != LuaNil.nil) {
				super.setTable(anchorPointKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(widthKey);
			if(tempLayoutProps != LuaNil.nil) {
				super.setTable(widthKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(heightKey);
			if(tempLayoutProps != LuaNil.nil) {
				super.setTable(heightKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(keyFirst);
			if(tempLayoutProps != LuaNil.nil) {
				super.setTable(keyFirst,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(keySecond);
			if(tempLayoutProps != LuaNil.nil) {
				super.setTable(keySecond,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(paddingKey);
			if(tempLayoutProps != LuaNil.nil) {
				super.setTable(paddingKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(bottomKey);
			if(tempLayoutProps != LuaNil.nil) {
				super.setTable(bottomKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(minWidthKey);
			if (tempLayoutProps != LuaNil.nil) { 
		       super.setTable(minWidthKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(maxWidthKey);
			if (tempLayoutProps != LuaNil.nil) { 
		       super.setTable(maxWidthKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(minHeightKey);
			if (tempLayoutProps != LuaNil.nil) { 
		       super.setTable(minHeightKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(maxHeightKey);
			if (tempLayoutProps != LuaNil.nil) { 
		        super.setTable(maxHeightKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(zIndexKey);
			if (tempLayoutProps != LuaNil.nil) { 
				super.setTable(zIndexKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(centerXKey);
			if (tempLayoutProps != LuaNil.nil) { 
		       super.setTable(centerXKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(centerYKey);
			if (tempLayoutProps != LuaNil.nil) {
				super.setTable(centerYKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(doLayoutKey);
			if (tempLayoutProps != LuaNil.nil) {
				super.setTable(doLayoutKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(backgroundColorKey);
			if (tempLayoutProps != LuaNil.nil) {
				super.setTable(backgroundColorKey,tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable("onScrollWidgetPosition");
			if (tempLayoutProps != LuaNil.nil) { 
		       super.setTable("onScrollWidgetPosition",tempLayoutProps);
			}
			tempLayoutProps = tempLayoutTable.getTable(animationKey2);
			if (tempLayoutProps != LuaNil.nil) { 
		       super.setTable(animationKey2,tempLayoutProps);
			}
			// Only reached when a layout table was supplied.
			this.readRetainFlags(properties);
		}

	}
	/**
	 * Writes the new value into the live view's centerY field, not into this.layoutParams, and
	 * does nothing if there is no view or its params are not GroupLayoutParams.
	 */
	public void setLayoutDimension(Object ret, long offset){
		
		if(state == ACTIVE_STATE){
			View v = this.getWidget();
			if(v == null) return;
			android.view.ViewGroup.LayoutParams p = v.getLayoutParams();
			if ((p != null) && (p instanceof ChildLayout.GroupLayoutParams)) {
			    
			    // An offset of -1 means ret is already an encoded Long and is stored as is. Any
			    // other offset means ret is a Float that encodeDimension packs together with that
			    // offset.
			    if( offset == -1)
					((ChildLayout.GroupLayoutParams)p).centerY = ((Long) ret).longValue();
				else
					((ChildLayout.GroupLayoutParams)p).centerY = ChildLayout.LayoutMath.encodeDimension(((Float) ret).floatValue(), offset);
			}
		}
	}
	
	// Swaps the first and third entries of a four-value table
	public Object reorderInsets(Object value) {
		// value must be a LuaTable whose list holds at least four entries, or the cast or get
		// fails. A new table is returned, so {a, b, c, d} yields {c, b, a, d} and the input stays
		// as it was.
		LuaTable retTable = new LuaTable();
		Vector v = ((LuaTable)value).list;
		retTable.add(v.get(2));
		retTable.add(v.get(1));
		retTable.add(v.get(0));
		retTable.add(v.get(3));
		return retTable;
	}

	/**
	 * Returns dirtyFlag, which is false until something sets it.
	 */
	public boolean isEnabled(){
		return dirtyFlag;
	}
	public void applyPivot(Object value){
		View v;
		if(state != ACTIVE_STATE) return;
		// View pivot properties exist only from Honeycomb on, so older platforms skip the pivot
		// update entirely.
		if(KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB){
			if(value instanceof LuaTable){
				v = this.getWidget();
				LuaTable temp = (LuaTable)value;
				// Each axis is read through getUITableValue. A missing or unreadable value falls
				// back to 0.5, the centre of the view on that axis, and the result is stored in
				// layoutParams before being applied.
				Object anchorXValue = TableValues.getUITableValue(temp.getTable("x"), 1);
				if( anchorXValue != null){
					this.layoutParams.anchorX = ((Double)anchorXValue).floatValue();
				}else
					this.layoutParams.anchorX = 0.5f;
				
				Object anchorYValue = TableValues.getUITableValue(temp.getTable("y"), 1);
				if( anchorYValue != null){
					this.layoutParams.anchorY = ((Double)anchorYValue).floatValue();
				}else
					this.layoutParams.anchorY = 0.5f;
				
				ViewUtil.setPivot(v, this.layoutParams.anchorX, this.layoutParams.anchorY);
			}
		}
		
	}
	/**
	 * Registers a touch gesture with a config of one finger and continuous events, and uses a new
	 * SlideBehavior as the handler, which is kept in animator.
	 */
	public void registerTouchListener(){
		if(focusedFlag) return;
		LuaTable lua = new LuaTable();
		lua.setTable("fingers", 1.0);
		lua.setTable("continuousEvents ", true);
		animator = new SlideBehavior();
		registerGesture(GestureConstants.TOUCH, lua, animator);
		focusedFlag = true;
	}
	
	/**
	 * getGradient() is called on every path. Its result is returned unless animator2 exists and
	 * startTime is a real value, in which case animator2 takes startTime as its value and is
	 * returned instead.
	 */
	public Animator2 resolveGesture(Object startTime){
		Animator2 defaultGradient = getGradient();
		if(animator2 != null && startTime != null && startTime != LuaNil.nil){
			// startTime must be a Double here, or the cast fails.
			animator2.setValue((Double) startTime);
			return animator2;
		}
		return defaultGradient;
		
	}

	/**
	 * Same flow as setLayoutDimension, but the target is the live view's width: -1 means an
	 * encoded Long, otherwise a Float plus offset.
	 */
	public void setLayoutExtent2(Object ret, long offset){
		if(state == ACTIVE_STATE){
			View v = this.getWidget();
			if(v == null) return;
			android.view.ViewGroup.LayoutParams p = v.getLayoutParams();
			if ((p != null) && (p instanceof ChildLayout.GroupLayoutParams)) {
			    if( offset == -1)
					((ChildLayout.GroupLayoutParams)p).width = ((Long) ret).longValue();
				else
					((ChildLayout.GroupLayoutParams)p).width = ChildLayout.LayoutMath.encodeDimension(((Float) ret).floatValue(), offset);
			}
		}
	}
	
	public void updateWidthFromParent(){
		// The stored width is read as a percentage of the parent's measured width. For example, 50
		// with a parent measured at 720 px gives 0.5 × 720 = 360, and the int cast truncates any
		// fraction. The parent must have been measured first.
		Object widthValue = TableValues.getUITableValue(super.getTable(LuaWidget.widthKey), 1);
			if( widthValue != null && widthValue != LuaNil.nil ){
				this.setPercentWidth((int)( ((Double)widthValue).doubleValue()/100.0 * this.getParent().getWidget().getMeasuredWidth()));
			}

	}

	// 9221120237041090560L is the bit pattern of NaN and marks a dimension as unset
	public void setProperty3(Object key, Object value){
		// Keys are compared by reference, so a caller must pass the same String instance as the
		// static key fields, or an interned literal for the touch names; an equal but distinct
		// string matches nothing.
		if(key == widthKey){
			// For the ten size and position keys, a nil value stores the unset marker. Each of
			// these branches then falls through to requestWidgetLayout at the end.
			if( value != LuaNil.nil){
				layoutParams.width =  ChildLayout.LayoutMath.parseDimension(value);
			}else
				layoutParams.width = 9221120237041090560L;
		}else if(key == heightKey){
			if( value != LuaNil.nil){
				layoutParams.height =  ChildLayout.LayoutMath.parseDimension(value);
			}else
				layoutParams.height = 9221120237041090560L;
		}else if(key == keyFirst){
			if( value != LuaNil.nil){
				layoutParams.firstPosition =  ChildLayout.LayoutMath.parseDimension(value);
			}else
				layoutParams.firstPosition = 9221120237041090560L;
		}else if(key == keySecond){
			if( value != LuaNil.nil){
				layoutParams.secondPosition =  ChildLayout.LayoutMath.parseDimension(value);
			}else
				layoutParams.secondPosition = 9221120237041090560L;
		}
		else if(key == paddingKey){
			if( value != LuaNil.nil){
				layoutParams.padding =  ChildLayout.LayoutMath.parseDimension(value);
			}else
				layoutParams.padding = 9221120237041090560L;
		}else if(key == bottomKey){
			if( value != LuaNil.nil){
				layoutParams.bottom =   ChildLayout.LayoutMath.parseDimension(value);
			}else
				layoutParams.bottom = 9221120237041090560L;
		}else if(key == minWidthKey ){
			if( value != LuaNil.nil){
				layoutParams.minWidth =   ChildLayout.LayoutMath.parseDimension(value);
			}else
				layoutParams.minWidth = 9221120237041090560L;
		}else if(key == maxWidthKey){
			if( value != LuaNil.nil){
				layoutParams.maxWidth =  ChildLayout.LayoutMath.parseDimension(value);
			}else
				layoutParams.maxWidth = 9221120237041090560L;
		}else if(key == minHeightKey ){
			if( value != LuaNil.nil){
				layoutParams.minHeight =  ChildLayout.LayoutMath.parseDimension(value);
			}else
				layoutParams.minHeight = 9221120237041090560L;
		}else if(key == maxHeightKey){
			if( value != LuaNil.nil){
				layoutParams.maxHeight =   ChildLayout.LayoutMath.parseDimension(value);
			}else
				layoutParams.maxHeight = 9221120237041090560L;
		}else{
			// A missing zIndex becomes -1. For flex-like widgets inside a ChildLayout, the parent
			// is flagged so it can react to the changed stacking order.
			if(key == zIndexKey){
				Object temp = TableValues.getUITableValue(value,1);
				if(temp != null)
					layoutParams.zIndex = ((Double)temp).intValue();
				else layoutParams.zIndex = -1;
				
				if(isFlexLike() && this.getWidget().getParent() instanceof ChildLayout){
					((ChildLayout)this.getWidget().getParent()).zIndexChanged = true;
				}
			}
			else if(key == centerXKey){
				// centerX and centerY only update layoutParams and return without asking for a
				// layout pass.
				if( value != LuaNil.nil){
					layoutParams.centerX =   ChildLayout.LayoutMath.parseDimension(value);
				}else
					layoutParams.centerX = 9221120237041090560L;
				return;
			}else if(key == centerYKey){
				if( value != LuaNil.nil){
					layoutParams.centerY =   ChildLayout.LayoutMath.parseDimension(value);
				}else
					layoutParams.centerY = 9221120237041090560L;
				return;
			}
			else if(key == doLayoutKey ){
				// A nil value leaves the previous hoverHandler in place, unlike the touch keys
				// below, which clear their callback.
				if(value != null && value != LuaNil.nil){
					hoverHandler = (Function)value;

				}
				return;
			}else if(key == onDragKey ){
				// A non-nil callback stores the function and calls attachTouchListener. Nil only
				// clears the field and does not detach any listener; the same pattern repeats for
				// the four touch keys.
				if(value != null && value != LuaNil.nil){
					attachCallback = (Function)value;
					this.attachTouchListener();
				}else
					attachCallback = null;
				return;
			}else if (key == "onTouchStart") {
				if(value != null && value != LuaNil.nil){
					onPressCallback = (Function)value;
					this.attachTouchListener();
				}else
					onPressCallback = null;
				return;
			}
			else if (key == "onTouchMove") {
				if(value != null && value != LuaNil.nil){
					drawHandler = (Function)value;
					this.attachTouchListener();
				}else
					drawHandler = null;
				return;
			}else if (key == "onTouchEnd") {
				if(value != null && value != LuaNil.nil){
					touchEndHandler = (Function)value;
					this.attachTouchListener();
				}else
					touchEndHandler = null;
				return;
			}else if (key == "onTouchCancel") {
				if(value != null && value != LuaNil.nil){
					focusHandler = (Function)value;
					this.attachTouchListener();
				}else
					focusHandler = null;
				return;
			}
			else if(key ==  alphaKey){
				// A value that yields no number leaves alpha as it was. Nil resets alpha to 1
				// without clearing alphaOverridden, and setWidgetAlpha runs in every case.
				if(value != null && value != LuaNil.nil){
					Object temp = TableValues.getUITableValue(value,1);
					if(temp != null){
						alphaOverridden = true;
						alpha = ((Double)temp).floatValue();
					}
				}else{alpha=1.0f;
				
				}
				
				this.setWidgetAlpha(alpha);
				return;
			}else if( key == flipEffectKey ){
				//check for animation object
				if(ViewUtil.isTransformObject(value))
					transformObject = value;
				else
					transformObject = new AnimationHolder(); //for reset
				((AnimationHolder) transformObject).bindWidget(this);
				// Any value that is not a transform object resets to a fresh AnimationHolder. The
				// cast assumes an accepted transform object is an AnimationHolder, and the
				// transform is applied without a layout pass.
				applyTransform(transformObject);
				return;
			}else if(key == anchorPointKey){
				// A non-table value resets both anchors to 0.5. A table uses its x and y entries,
				// and each missing one falls back to 0.5.
				if(value instanceof LuaTable){
					Object temp;
					LuaTable lua = (LuaTable)value;
					
					temp = lua.getTable("x");
					temp = TableValues.getUITableValue(temp,1);
					if(temp != null){
						this.layoutParams.anchorX = ((Double)temp).floatValue();
					}else
						this.layoutParams.anchorX = 0.5f;
					temp = lua.getTable("y");
					temp = TableValues.getUITableValue(temp,1);
					if(temp != null){
						this.layoutParams.anchorY = ((Double)temp).floatValue();
					}else
						this.layoutParams.anchorY = 0.5f;
				}else{
					this.layoutParams.anchorX = 0.5f;
					this.layoutParams.anchorY = 0.5f;
				}
			}else
				return;
			
			// Only the zIndex and anchor branches reach this view-level layout request; unknown
			// keys return above without any effect.
			getWidget().requestLayout();
			return;
		}
		// Reached only by the size and position keys handled in the first chain of branches.
		requestWidgetLayout();
	
	}
}
