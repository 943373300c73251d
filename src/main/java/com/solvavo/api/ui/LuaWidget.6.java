/*
 * Base class for script-driven UI widgets that pairs an Android View from getWidget() with a
 * property table read and written through the inherited getTable/setTable. It classifies the
 * widget into a WidgetType, copies table values into the view's layout params and visibility, and
 * mirrors alignment for right-to-left layouts. It also keeps links to parent and child widgets and
 * posts scroll-position callbacks to the main handler. Pending animations wait in animationQueue,
 * and each end of an animation starts the next entry, so the head entry is the one running.
 */
package com.solvavo.api.ui;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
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
import widgets.Animation2;
import widgets.Animator2;
import widgets.AnimationKeyframe;
import widgets.BoxWidget;
import widgets.ChildLayout;
import widgets.ConfigFlags;
import widgets.ContainerWidget;
import widgets.DebugLog;
import widgets.Duplicable;
import widgets.FormContainer;
import widgets.ListContainer;
import widgets.ParentLayout;
import widgets.TableOwner;
import widgets.TableValues;
import widgets.WidgetNode;
import widgets.WidgetNode2;

public abstract class LuaWidget extends KonyJSObject implements  WidgetNode, Duplicable, WidgetNode2
  , ChildLayout.ChildLayoutListener
{
	/**
	 * Property-table key names shared by every widget; the getters and setters below read and
	 * write the table through them.
	 */
	public static String TEXT_KEY = "text";
	public static String heightKey;
	public static String keySecond;
	public static String idKey;
	public static String keyFirst;
	public static String enabledKey;
	public static String containerWeightCamelKey;
	/**
	 * state is compared with ACTIVE_STATE to gate layout and animation work, and a visibilityMode
	 * of 1 lets focusable widgets hide as INVISIBLE instead of GONE.
	 */
	public static int ACTIVE_STATE;
	public static int visibilityMode;

	/**
	 * Starts at 1; attachWidget sets it to 2 when an overlay widget is placed under a
	 * FormContainer.
	 */
	public int layoutState = 1;

	private WidgetType widgetType;
	public LuaWidget parentWidget2;
	/**
	 * The layout setters and onAnimationEnd2 act only while this equals ACTIVE_STATE.
	 */
	public int state = UNSET_STATE;
	public boolean focusableFlag=false;
	public boolean retainFlexPosition=false;
	public boolean flagX=false;

	public enum WidgetType {
		BOX, LABEL, BUTTON, IMAGE, IMAGE2, LINK, RICHTEXT, TEXTFIELD2, LINE,FLEX,TEXTAREA2,CALENDER,SLIDER,PICKERVIEW,SWITCH,LISTBOX;

		/**
		 * Enum.valueOf throws IllegalArgumentException for an unknown name and
		 * NullPointerException for null.
		 */
		public static WidgetType fromName(String str) {
			return Enum.valueOf(WidgetType.class, str);
		}
	}

	/**
	 * Holds an animation together with its keyframes and arguments, so a queued animation can be
	 * started later through finish(...); keyframes are grouped by int key, then ordered by Float
	 * key.
	 */
	public class AnimationEntry {
		public Animation2 animation;

		public Object firstArgument;

		public Object endData;

		public SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes;

		public AnimationEntry(Animation2 a_animation,
				SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> a_keyframes,
				Object a_firstArg, Object a_endData) {
			animation = a_animation;
			firstArgument = a_firstArg;
			endData = a_endData;
			keyframes = a_keyframes;
		}

	}

	/**
	 * Interning makes == valid against the string literals, because literals are interned too.
	 * BoxWidget and ContainerWidget win over the type name, and an unmatched name leaves
	 * widgetType unchanged.
	 */
	public void initWidgetType() {
		String name = getType().intern();
		if(this instanceof BoxWidget) {
			widgetType = WidgetType.BOX;
		}
		else if(this instanceof ContainerWidget){
			widgetType=WidgetType.FLEX;
		}
		else if (name == "Label") {
			widgetType = WidgetType.LABEL;
		} else if (name == "Button") {
			widgetType = WidgetType.BUTTON;
		} else if (name == "Image") {
			widgetType = WidgetType.IMAGE;
		} else if (name == "Image2") {
			widgetType = WidgetType.IMAGE2;
		} else if (name == "Link") {
			widgetType = WidgetType.LINK;
		} else if (name == "RichText") {
			widgetType = WidgetType.RICHTEXT;
		} else if (name == "TextBox2") {
			widgetType = WidgetType.TEXTFIELD2;
		} else if (name == "Line") {
			widgetType = WidgetType.LINE;
		} else if (name == "TextArea2") {
			widgetType = WidgetType.TEXTAREA2;
		} else if (name == "Calendar") {
			widgetType = WidgetType.CALENDER;
		} else if (name == "Slider") {
			widgetType = WidgetType.SLIDER;
		} else if (name == "PickerView") {
			widgetType = WidgetType.PICKERVIEW;
		} else if (name == "Switch") {
			widgetType = WidgetType.SWITCH;
		}else if (name == "ListBox") {
			widgetType = WidgetType.LISTBOX;
		}

		return;
	}

	public int childCount = 0;
	public LuaWidget[] children = null;

	/**
	 * gives the enabled flag of the widget: 1 when the enabled value in the
	 * table is set, 0 otherwise
	 */
	public int getEnabledFlag() {
		// Boolean.TRUE.equals is false for null, nil or any non-Boolean value, so only an actual
		// true gives 1.
		return Boolean.TRUE.equals(super.getTable(enabledKey)) ? 1 : 0;
	}

	/**
	 * Converts the percentage height to pixel height.
	 */
	public void applyPercentHeight() {
		// Entry 1 of the height value holds a percentage of the parent's measured height, e.g.
		// 50.0 with a parent of 800 px gives 400; the int cast truncates, so 33.3% of 1000 gives
		// 333.
		Object heightValue = TableValues.getArrayValue(super.getTable(heightKey), 1);
		if (heightValue != null && heightValue != LuaNil.nil) {
			setHeightPixels((int) (((double) (Double) heightValue / 100) * getParent()
					.getWidget().getMeasuredHeight()));
		}
	}
	/**
	 * The head entry is the running animation; onAnimationEnd2 removes it and starts the next one.
	 */
	public ArrayList<AnimationEntry> animationQueue = new ArrayList<LuaWidget.AnimationEntry>();
	public Animator2 animator2 = null;

	public void setPositionX(float positionX) {


		// From Honeycomb, setX places the view positionX pixels from its left edge; older levels
		// scroll the content instead and keep the current scroll Y.
		if(KonyMain.apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
			getWidget().setX(positionX + getWidget().getLeft());
		} else {

			getWidget().scrollTo((int)positionX, getWidget().getScrollY());
		}
	}

	/**
	 * True for a ContainerWidget itself, or for a ListContainer whose list mode is 1 or 3.
	 */
	public boolean isLayoutContainer() {
		if(this instanceof ContainerWidget)
			return true;
		else if(this instanceof ListContainer) {
			ListContainer listContainer = (ListContainer)this;
			return (listContainer.getListMode() == 1 || listContainer.getListMode() == 3);
		}

		return false;
	}

	/**
	 * A type of -1 means a_value is already a Long and is stored as is; otherwise it must be a
	 * Float, which convertLayoutValue turns into the stored value. Nothing changes unless the
	 * widget is active, has a view and uses GroupLayoutParams, and no layout pass is requested
	 * here.
	 */
	public void applyLayoutValueA(Object a_value,long a_type){
		if(state == ACTIVE_STATE)
		{
			View objView=getWidget();
			if(objView == null)
				return;
			ViewGroup.LayoutParams lparams=objView.getLayoutParams();
			if(null!=lparams && lparams instanceof ChildLayout.GroupLayoutParams)
			{
				ChildLayout.GroupLayoutParams gparams=(ChildLayout.GroupLayoutParams)lparams;
				gparams.layoutValueA = (a_type == -1)?(long) a_value:ChildLayout.LayoutMath.convertLayoutValue((double)(float)a_value, a_type);
			}
		}
	}

	public void logEvent(final String messageCode, final String messageParam) {
		if (DebugLog.isEnabled())
			DebugLog.logEntry(this, messageCode, messageParam);
	}

	public void setupFromTable(final LuaTable table) {
		startCollapseExpand(table);
	}

	/**
	 * Scans only the first childCount slots by identity and returns -1 when there is no array or
	 * no match.
	 */
	public int indexOfChild(LuaWidget inputWidget) {
		if (children == null) {
			return -1;
		} else {
			int count = childCount;
			LuaWidget[] childElements = children;
			int index = 0;
			while (index < count) {
				if (childElements[index] == inputWidget) {
					return index;
				}
				index++;
			}
		}
		return -1;
	}
	/**
	 * Same rules as applyLayoutValueA, but writes layoutValueB.
	 */
	public void applyLayoutValueB(Object a_value,long a_type){
		if(state == ACTIVE_STATE)
		{
			View objView=getWidget();
			if(objView == null)
				return;
			ViewGroup.LayoutParams lparams=objView.getLayoutParams();
			if(null!=lparams && lparams instanceof ChildLayout.GroupLayoutParams)
			{
				ChildLayout.GroupLayoutParams gparams=(ChildLayout.GroupLayoutParams)lparams;
				gparams.layoutValueB = (a_type == -1)?(long) a_value:ChildLayout.LayoutMath.convertLayoutValue((double)(float)a_value, a_type);
			}
		}
	}
	/**
	 * Same rules as applyLayoutValueA, but writes layoutValueC.
	 */
	public void applyLayoutValueC(Object a_value,long a_type){
		if(state == ACTIVE_STATE)
		{
			View objView=getWidget();
			if(objView == null)
				return;
			ViewGroup.LayoutParams lparams=objView.getLayoutParams();
			if(null!=lparams && lparams instanceof ChildLayout.GroupLayoutParams)
			{
				ChildLayout.GroupLayoutParams gparams=(ChildLayout.GroupLayoutParams)lparams;
				gparams.layoutValueC = (a_type == -1)?(long) a_value:ChildLayout.LayoutMath.convertLayoutValue((double)(float)a_value, a_type);
			}
		}
	}
	public int mirrorAlignment(int val) {
		// swaps the horizontal side of the alignment value when mirroring
		if(KonyMain.isRtl && !this.flagX && ((ConfigFlags.mirrorEnabled))){
			// Pairs 1↔3, 4↔6 and 7↔9 swap, and every other value, e.g. 2, 5 or 8, passes through;
			// so 4 becomes 6 only in RTL with mirroring enabled and flagX false.
			switch(val)
			{
			case 1:
				val = 3;
				break;
			case 3:
				val = 1;
				break;
			case 4:
				val= 6;
				break;
			case 6:
				val= 4;
				break;
			case 7:
				val= 9;
				break;
			case 9:
				val= 7;
				break;

			}
		}
		return val;
	}
	public void notifyScrollPosition(LuaWidget widget){
		// For a layout widget, its children are updated unless the scroll settings turn it off
		if (widget instanceof ParentLayout) {
			boolean notifyOnTouchEnd;
			Object value = super.getTable(ContainerWidget.scrollKey);
			Object onTouchEndValue;
			// Children are updated when the scroll setting is nil, or its first entry is null or
			// false; when that entry is true, the fallback's first entry decides, and a missing
			// fallback means no update.
			if (value != LuaNil.nil && (onTouchEndValue = TableValues.getArrayValue(value, 0)) != null
					&& (Boolean)onTouchEndValue) {
				// Check the fallback value
				Object fallback = super.getTable(ContainerWidget.scrollFallbackKey);
				Object fallbackValue;
				if (fallback != LuaNil.nil && (fallbackValue = TableValues.getArrayValue(fallback, 0)) != null) {
					notifyOnTouchEnd = (Boolean)fallbackValue;
				} else {
					notifyOnTouchEnd = false;
				}
			} else {
				notifyOnTouchEnd = true;
			}
			if (notifyOnTouchEnd){
				applyToChildren(widget);
			}
		}

		// The callback comes from the scrolled widget's own table, not from this widget's.
		Object callback = widget.getTable("onScrollWidgetPosition");
		if (callback != LuaNil.nil){
			int scrollX;
			int scrollY;
			// Position of the view inside its parent
			View view = widget.getWidget();
			// getX/getY are relative to the parent, while getLocationOnScreen below gives absolute
			// screen coordinates.
			scrollX = Math.round(view.getX());
			scrollY = Math.round(view.getY());
			int[] lCoords = new int[2];
			view.getLocationOnScreen(lCoords);
			int widgetX = lCoords[0];
			int widgetY = lCoords[1];
			// Remove status bar height from y value
			widgetY -= KonyMain.statusBarHeight;
			// Construct the message object for callback invocation
			Message message = Message.obtain();
			// The handler receives what = 1 with the script Function as obj and the arguments in
			// the bundle.
			message.what = 1;
			message.obj = (Function)callback;
			Bundle bundle = new Bundle(1);
			// Arguments go in order: widget, screen x, screen y, then the in-parent x and y; the
			// two flags ride along in the same bundle.
			bundle.putSerializable("key0", widget);
			bundle.putSerializable("key1", TableValues.wrapInt(widgetX));
			bundle.putSerializable("key2", TableValues.wrapInt(widgetY));
			bundle.putSerializable("key3", TableValues.wrapInt(scrollX));
			bundle.putSerializable("key4", TableValues.wrapInt(scrollY));
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			message.setData(bundle);
			KonyMain.getHandler().sendMessage(message);
		}
	}
	/**
	 * True only in RTL with mirrorForced set and retainFlexPosition false.
	 */
	public boolean shouldMirror() {
		if(KonyMain.isRtl && !retainFlexPosition && (ConfigFlags.mirrorForced)){
			return true;
		}
		return false;
	}
	/**
	 * Detaches only from a ParentLayout parent and returns that former parent, or null when
	 * nothing was removed; parentWidget2 itself is not cleared here.
	 */
	public LuaWidget detachFromParent() {
		if (parentWidget2!= null && parentWidget2 instanceof ParentLayout) {
			((ParentLayout) parentWidget2).removeChild(this, null);
			return parentWidget2;
		} else
			return null;
	}
	/**
	 * Checks the parent's kind, whereas isLayoutContainer checks this widget's own kind.
	 */
	public boolean isFlexLike()
	{
		if(parentWidget2 instanceof ContainerWidget)
			return true;
		else if(parentWidget2 instanceof ListContainer && ((((ListContainer)parentWidget2).getListMode() == 1 || (((ListContainer)parentWidget2).getListMode() == 3))))
			return true;
		return false;
	}
	public Object getTableValue(final String tableIndex) {
		return getTable(tableIndex);
	}
	@Override
	public void setTableValue(final String arrayIndex, final Object islValue) {
		super.setTable(arrayIndex, islValue);
	}
	public String getTypeKey() {
		return TEXT_KEY;
	}

	public int getVisibilityState() {
		return state;
	}

	public void onStyleChanged(String arrayIndex, String o) {
	}

	public void onPropertyChanged(Object property) {
	}

	public void onPropertyIndexed(Object property, int index, Object newData) {
	}

	public void onChildChanged(Object newChild) {
	}

	public void swapTables(){
		// The first value is held in a local so it survives the overwrite of keyFirst.
		Object firstVal = super.getTable(keyFirst);
		super.setTable(keyFirst, super.getTable(keySecond));
		super.setTable(keySecond, firstVal);
	}
	// a non-zero value makes the widget visible
	public void setVisible(int visible) {
		setVisibility(visible != 0);
	}
	/**
	 * INVISIBLE keeps the widget's space in the layout, while GONE removes it from the layout.
	 */
	public int getVisibilityCode(boolean visible) {
		
		if (visible) {
			return View.VISIBLE;
		}
		else if(focusableFlag && visibilityMode == 1 )
		{
			return View.INVISIBLE;
		}
		else {
			return View.GONE;
		}
		
	}

	public void onReset() {
	}

	public void setTableWithFlag(Object a_start,Object a_end,Object a_duration)
	{
		// Passes true as the fourth argument; the other arguments go through unchanged.
		startAnimation3(a_start,a_end,a_duration,true);
	}

	public int[] getDefaultPadding() {
		return new int[]{0, 0, 0, 0};
	}

	/**
	 * attachedWidget is the new parent, and null means detaching. This widget registers under its
	 * id, read through the own getTable override when it is a TableOwner. Overlay widgets also
	 * join a ListContainer parent, or leave the current one on detach; then the ancestors are
	 * walked, and a FormContainer among them sets layoutState to 2.
	 */
	public void attachWidget(LuaWidget attachedWidget){

		if (attachedWidget != null) {
			Object widget_id = ((this instanceof TableOwner) ? getTable(LuaWidget.idKey) : super.getTable(LuaWidget.idKey));
			attachedWidget.setParentTable(widget_id, this);

			if (attachedWidget instanceof ListContainer && requiresOverlay(this)) {
				((ListContainer) attachedWidget).addWidget(this);
			}
		}

		if ((attachedWidget == null) && (getParent() instanceof ListContainer) && requiresOverlay(this)) {
			((ListContainer) getParent()).removeWidget(this);
		}	

		if(requiresOverlay(this)){
			LuaWidget parent = attachedWidget;
			while(parent != null){
				if(parent instanceof FormContainer){
					layoutState = 2;
					break;
				}
				parent = parent.getParent();
			}
		}
	}
	/**
	 * Re-applies the inherited value as an animation table when one is present.
	 */
	public void updateChildTable(LuaWidget a_currParent){
		Object val  =getInheritedValue();
		if(val != null && val != LuaNil.nil)
			animate( (LuaTable) getInheritedValue(),null);
	}
	/**
	 * Returns getGradient() unless animator2 exists and an index is given; in that case progress
	 * is set to the integer part, e.g. 2.7 gives 2, and animator2 is returned.
	 */
	public Animator2 selectChildByIndex(Object childIndexObj) {
		Animator2 animator = getGradient();
		if(this.animator2 == null || childIndexObj == null || childIndexObj == LuaNil.nil)
			return animator;
		animator2.setProgress(((Double) childIndexObj).intValue());
		animator = animator2;
		return animator;
	}
	
	/**
	 * The weight is stored only when the parent is a BoxWidget with orientation 0 and weighting
	 * enabled. Going through Float.toString keeps the short decimal, so 0.1f becomes 0.1 rather
	 * than 0.10000000149011612.
	 */
	public void setWeightValue(float weight) {
		if(getParent() instanceof BoxWidget && ((BoxWidget)getParent()).boxOrientation ==0 && ((BoxWidget)getParent()).boxWeightEnabled)
		{
			
		super.setTable(containerWeightCamelKey , Double.parseDouble(Float.toString(weight)));
		this.setWeight();
		}
	}
	
	@Override
	public void onAnimationEnd2() {
		// While active, the finished head entry is dropped and the next one is started, but only
		// for flex-like parents or a ContainerWidget itself; an inactive widget gets
		// onAnimationStateChanged(false) instead.
		if(state == ACTIVE_STATE)
		{
			if(animationQueue!=null&&animationQueue.size()>0)
			{
				removeAnimation(animationQueue.get(0),false);

				KonyApplication.getLogger().log( 0 ,  "LuaWidget" , "onAnimationEnd");
				animationEnded=true;
				if(animationQueue.size()>0)
				{
					
					AnimationEntry nextEntry = animationQueue.get(0);
					if(nextEntry!=null && nextEntry.animation!=null)
					{
						if(isFlexLike()  || this instanceof ContainerWidget)
						{
						nextEntry.animation.finish(nextEntry.keyframes,true,nextEntry.firstArgument,nextEntry.endData);
						}
					}
				}
			}	
		}
		else
		{
			onAnimationStateChanged(false);
		}

	}
	/**
	 * Set once any queued animation finishes; nothing in this class resets it.
	 */
	public boolean animationEnded=false;
}
