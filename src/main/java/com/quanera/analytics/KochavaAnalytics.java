/*
 * Builds Kochava events from JSON report strings sent by the app and sends them through the
 * Kochava Tracker. initKochavaTracker configures the Tracker with the app context and a GUID.
 * trackKochavaEvent then parses a report, picks the event type by its EventName, fills the common
 * fields with FillBasicData and the name-specific fields in the switch, and sends the result. A
 * few names map to Event(int) types, and all other names become custom events. Any exception
 * during building or sending is caught and logged, so a malformed report is simply not sent.
 */
package com.quanera.analytics;

import android.util.Log;

import com.kochava.base.Tracker;
import com.kochava.base.Tracker.Event;
import com.solvavo.android.KonyMain;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KochavaAnalytics {

	/**
	 * Configures the Tracker with the app context from KonyMain, the given GUID and a fixed log
	 * level. A failure is only logged, and trackKochavaEvent does not check whether configuration
	 * took place.
	 */
	public static void initKochavaTracker(String appGuId) {

		Log.i("JIB_kochava_Log","Kochava Tracker Initialzing start");

		try {
			Tracker . configure ( new Tracker . Configuration ( KonyMain.getAppContext())

					. setAppGuid ( appGuId )

					. setLogLevel ( 3 )

			 );
		

	 }
		catch (Throwable t) {
        	Log.e("JIB_kochava_Log","Error at Kochava init"+t.getMessage());
        }
		Log.i("JIB_kochava_Log","Kochava Tracker Initialzing end");

	}
	
	public static void setReportDataToEventData(String reportingData)
	{
	}
		
		
	/**
	 * Expects a JSON object string holding EventName, the keys that FillBasicData reads and the
	 * keys the chosen branch reads. Any missing key makes getString throw, which skips sending and
	 * only writes a log entry.
	 */
	public static void trackKochavaEvent(String reportData) {
		Log.i("JIB_kochava_Log","Kochava trackKochavaEvent start");

		try {
		
			 // new JSONObject throws JSONException for text that is not a JSON object, and the
			 // catch below logs it.
			 JSONObject jsonreportData = new JSONObject(reportData); 
			 String eventName = jsonreportData.getString("EventName");
		    
			 // Standard events use Kochava's numeric event types; all others are sent as custom events by name
			 Event evt = null;
			 switch (eventName) {
			 case "Registration":			 
				 // Registration adds the registration method from RegistrationMode on top of the
				 // basic fields.
				 evt= new Event(8);
				 evt = FillBasicData(evt,jsonreportData);
				 evt = evt.setRegistrationMethod(jsonreportData.getString("RegistrationMode"));
				 break;
				 
			 case "LocationFinder":
				 evt= new Event(9);
				 evt = FillBasicData(evt,jsonreportData);
				 // Custom attribute keys are snake_case while the JSON keys are PascalCase. Values
				 // are passed as strings even when they are counts.
				 evt = evt.addCustom("loc_search_mode", jsonreportData.getString("LocSearchMode"));
				 evt = evt.addCustom("loc_search_from", jsonreportData.getString("LocSearchFrom"));
				 evt = evt.addCustom("loc_count", jsonreportData.getString("LocCount"));
				 // The search text goes in the standard search-term field rather than in a custom
				 // attribute.
				 evt = evt.setSearchTerm(jsonreportData.getString("LocSearchText") );
				 break;
			 case "AddItemOnly":
				 	// AddItemOnly and ComboAddToOrder build identical events with the same type
				 	// and the item id and name. UpSellAdd uses the same type but sends only the
				 	// item id.
				 	evt= new Event(2);
					 evt = FillBasicData(evt,jsonreportData);
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));
				 break;	 
			 case "SubmitPayment":
					 Log.i("JIB_kochava_Log","SubmitPayment");
					 evt= new Event(6);
					 evt = FillBasicData(evt,jsonreportData);
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 // Overwrites the destination that FillBasicData already set, using a value
					 // from the same StoreId key.
					 evt =evt.setDestination(jsonreportData.getString("StoreId"));
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("sub_total", jsonreportData.getString("OrderSubTotal"));
					 evt = evt.addCustom("tax", jsonreportData.getString("OrderTax"));
					 evt = evt.addCustom("total", jsonreportData.getString("OrderTotal"));
					 Log.i("JIB_kochava_Log","SubmitPayment1");
					 
					 // DiscountCode and ItemsCount are optional here: has() guards them, so a
					 // missing key is skipped instead of throwing.
					 if (jsonreportData.has("DiscountCode")) {
						 evt = evt.addCustom("discount_code", jsonreportData.getString("DiscountCode"));
						 Log.i("JIB_kochava_Log","Discount_code"+jsonreportData.getString("DiscountCode"));
					 }
					 else
					 {
						 Log.i("JIB_kochava_Log","Discount_code_Else");
					 }
					 
					 
					 if (jsonreportData.has("ItemsCount")) {
						   // ItemsCount arrives as a string and is parsed, so "3" becomes 3.0.
						   // Non-numeric text throws NumberFormatException, which the outer catch
						   // turns into a dropped event.
						   evt = evt.setQuantity(Double.parseDouble(jsonreportData.getString("ItemsCount")));
						   Log.i("JIB_kochava_Log","ItemCount"+jsonreportData.getString("ItemsCount"));
						 }
						 else
						 {
							 Log.i("JIB_kochava_Log","ItemCount_Else");
						 }
					 // The price is the parsed OrderTotal, so "12.50" gives 12.5, while total also
					 // goes in as the unparsed string. OrderTotal is required, unlike the two
					 // optional keys above.
					 evt = evt.setPrice(Double.parseDouble(jsonreportData.getString("OrderTotal")));
					 break;
			 case "Checkout":
						 // Checkout carries the same order id, cart and totals as SubmitPayment,
						 // but no store, discount, quantity or price.
						 evt= new Event(4);
						 evt = FillBasicData(evt,jsonreportData);
						 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
						
						 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
						 evt = evt.addCustom("sub_total", jsonreportData.getString("OrderSubTotal"));
						 evt = evt.addCustom("tax", jsonreportData.getString("OrderTax"));
						 evt = evt.addCustom("total", jsonreportData.getString("OrderTotal"));
						 break; 
			 case "ComboAddToOrder":
				 
						 evt= new Event(2);
						 evt = FillBasicData(evt,jsonreportData);
						 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
						 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));
						 break;
			 case "UpSellAdd":
					 evt= new Event(2);
					 evt = FillBasicData(evt,jsonreportData);
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					
					 break;

			 default:
			 	// Any name not matched above becomes a custom event titled by EventName. A second
			 	// switch on the same name then adds that event's extra fields. Names with no inner
			 	// case are sent with the basic fields only.
			 	evt= new Event(jsonreportData.getString("EventName"));
			 		 evt = FillBasicData(evt,jsonreportData);
				 switch(eventName)
				 {
				 case "Dashboard":	
					 evt = evt.addCustom("menu_name", jsonreportData.getString("HamburgerMenuName"));
					 break;
				 case "HamBurgerMenu":
					 evt = evt.addCustom("menu_name", jsonreportData.getString("HamburgerMenuName"));
					 break;
				 // These three reorder events share one set of fields through case fall-through.
				 case "FavoriteOrderNow":
				 case "PastOrderOrderNow":
				 case "OneTapOrderNow":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("past_orderid", jsonreportData.getString("PastOrderId"));
					 evt = evt.addCustom("sub_total", jsonreportData.getString("OrderSubTotal"));
					 evt = evt.addCustom("tax", jsonreportData.getString("OrderTax"));
					 evt = evt.addCustom("total", jsonreportData.getString("OrderTotal"));	
					 break;
				 case "MenuCategory":
					 evt = evt.addCustom("cat_id", jsonreportData.getString("CategoryId"));
					 evt.addCustom("cat_name", jsonreportData.getString("CategoryName"));
					 break;
				 case "MyOrders":
					 evt = evt.addCustom("active_order_count", jsonreportData.getString("ActiveOrderCount"));
					 evt = evt.addCustom("past_order_count", jsonreportData.getString("PastOrderCount"));
					 evt = evt.addCustom("fav_order_count", jsonreportData.getString("FavoriteOrderCount"));
					 break;
				 case "PickUpAtTheCounter":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 break;
				 case "PickUpAtTheDriveThru":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 break;
				 // XCERedeemOffer and XCEBadgeSubmitOrder both carry the XCESeqNo value as
				 // xce_seqno.
				 case "XCERedeemOffer":
					 				
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("coupon_no", jsonreportData.getString("CouponNo"));
					 evt = evt.addCustom("xce_seqno", jsonreportData.getString("XCESeqNo"));
					 break;
				 case "XCEBadgeSubmitOrder":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("xce_seqno", jsonreportData.getString("XCESeqNo"));
					 break;
				 case "OffersList":
					 evt = evt.addCustom("offer_count", jsonreportData.getString("OfferCount"));
					
					 break; 
				 case "Notification":
					 
					 evt =evt.setOrderId( jsonreportData.getString("OrderId"));					
					 break;
				 // CartValidation and OrderContinue add the same order, cart and totals fields;
				 // EditLocation adds the item count as well.
				 case "CartValidation":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("sub_total", jsonreportData.getString("OrderSubTotal"));
					 evt = evt.addCustom("tax", jsonreportData.getString("OrderTax"));
					 evt = evt.addCustom("total", jsonreportData.getString("OrderTotal"));	
					 break;
				 case "EditLocation":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("sub_total", jsonreportData.getString("OrderSubTotal"));
					 evt = evt.addCustom("tax", jsonreportData.getString("OrderTax"));
					 evt = evt.addCustom("total", jsonreportData.getString("OrderTotal"));	
					 evt = evt.addCustom("items_count", jsonreportData.getString("ItemsCount"));
					 break;
				 case "QuickMenu":
					 evt = evt.addCustom("cat_id", jsonreportData.getString("CategoryId"));
					 evt = evt.addCustom("cat_name", jsonreportData.getString("CategoryName"));
					 break;
				 case "Allergen":
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));
					 break;
				 case "MyAccount":
					 evt = evt.addCustom("menu_name", jsonreportData.getString("HamburgerMenuName"));
					
					 break; 
				 // Cases with no body send only the fields that FillBasicData set.
				 case "ChangePassword":				
					
					 break; 
				 case "CustomizeDone":
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));
					 evt = evt.addCustom("mod_count", jsonreportData.getString("ModifiersCount"));
					 break;
				 case "Customize":
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));
					 break;
				 case "MenuItem":
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));
					 break;
				 // QtyChange records both the previous and the new quantity, from PrevQty and
				 // NewQty.
				 case "QtyChange":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_prevqty", jsonreportData.getString("PrevQty"));
					 evt = evt.addCustom("item_qty", jsonreportData.getString("NewQty"));
					 evt = evt.addCustom("sub_total", jsonreportData.getString("OrderSubTotal"));
					 evt = evt.addCustom("tax", jsonreportData.getString("OrderTax"));
					 evt = evt.addCustom("total", jsonreportData.getString("OrderTotal"));					
					 break; 
				 case "RemoveItem":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));
					 evt = evt.addCustom("sub_total", jsonreportData.getString("OrderSubTotal"));
					 evt = evt.addCustom("tax", jsonreportData.getString("OrderTax"));
					 evt = evt.addCustom("total", jsonreportData.getString("OrderTotal"));						
					 break; 
				 case "UpdateItem":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));
					 evt = evt.addCustom("item_qty", jsonreportData.getString("NewQty"));
					// ItemPrice must be present. An empty value skips the price, while any other
					// non-numeric text throws and drops the event.
					if(!jsonreportData.getString("ItemPrice").isEmpty())
					 evt = evt.setPrice(Double.parseDouble(jsonreportData.getString("ItemPrice")));
					 break;
				 case "LocationDirection":
					 
					 evt = evt.addCustom("store_address", jsonreportData.getString("StoreAddress"));
					 break; 
				 case "LocationOrderFromHere":
					
					 evt = evt.addCustom("store_status", jsonreportData.getString("StoreStatus"));
					 break; 
				 case "CheckIn":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 // Uses the key storeId, unlike the snake_case keys elsewhere, alongside the
					 // destination already set from the same StoreId.
					 evt = evt.addCustom("storeId", jsonreportData.getString("StoreId"));
					
					 break; 
				 case "CancelOrder":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					
					 break; 
				 case "DashboardBadgeCount":
					
					 evt = evt.addCustom("badge_count", jsonreportData.getString("BadgeCount"));
					 break; 
				 case "MakeItACombo":
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));	
					 break; 
				 case "OrderContinue":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("sub_total", jsonreportData.getString("OrderSubTotal"));
					 evt = evt.addCustom("tax", jsonreportData.getString("OrderTax"));
					 evt = evt.addCustom("total", jsonreportData.getString("OrderTotal"));
					 break; 
				 case "OffersRedeemOffer":
					// OffersRedeemOffer.OrderId.CartId.DiscountCode.CouponNo
					
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("discount_code", jsonreportData.getString("DiscountCode"));
					 evt = evt.addCustom("coupon_no", jsonreportData.getString("CouponNo"));
					 break;
				 // ApplyOffer sends exactly the same fields as OffersRedeemOffer.
				 case "ApplyOffer":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("discount_code", jsonreportData.getString("DiscountCode"));
					 evt = evt.addCustom("coupon_no", jsonreportData.getString("CouponNo"));
					 break;
				 case "RedeemOffer":
					
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("offer_count", jsonreportData.getString("OfferCount"));
					 break; 
				 case "RegistrationCancel":
					 // Sets the same registration-method field as the standard Registration event,
					 // but on a custom event.
					 evt = evt.setRegistrationMethod(jsonreportData.getString("RegistrationMode"));
					// RegistrationCancel.RegistrationMode
					 break; 
				 case "Login":
					 evt = evt.addCustom("login_mode", jsonreportData.getString("LoginMode"));
					 break; 
				 case "ResetPassword":	 
					 
					 break; 
				 case "BadgeList":
					 evt = evt.addCustom("master_badge_count", jsonreportData.getString("MasterBadgeCount"));
					 evt = evt.addCustom("badge_count", jsonreportData.getString("BadgeCount"));
					 break; 
				 case "Menu":
					 
					 break; 
				 case "ForceLogin":
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 break; 
				 case "EditItem":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));
					 //EditItem.OrderId.CartId.ItemId.ItemName	
					 break; 
				 case "RateApp":
				
					 break;
				 case "FavoriteLocation":
					
					 break;
				 case "UnFavoriteLocation":
					
					 break;
				 case "StoreSelection":
					 break;
				 // The three payment-detail actions share the masked account field through
				 // fall-through.
				 case "PaymentDetailsDelete":
				 case "PaymentDetailsChangeCardDetails":
				 case "PaymentDetailsAddPayment":	 
					 evt = evt.addCustom("masked_acno", jsonreportData.getString("MaskedAccountNum"));					
					 break;
				 case "ChangeCardDetails":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 break;
				 case "RateReminder":						
					 break;
				 case "RateNoThanks":					
					 break;
				 case "OrderBagClose":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 break;		
				 // ClearOrderBag falls through to OrderBag, so both send the cart, subtotal and
				 // item count but no tax or total.
				 case "ClearOrderBag":
				 case "OrderBag":
					 evt =evt.setOrderId( jsonreportData.getString("OrderId")); 
					 evt = evt.addCustom("cart_id", jsonreportData.getString("CartId"));
					 evt = evt.addCustom("sub_total", jsonreportData.getString("OrderSubTotal"));
					 evt = evt.addCustom("items_count", jsonreportData.getString("ItemsCount"));
					 break;
				 case "MyAccountDone":
					 break;
				 case "NutrionalInfo":
					 evt = evt.addCustom("item_id", jsonreportData.getString("ItemId"));
					 evt = evt.addCustom("item_name", jsonreportData.getString("ItemName"));
					 break;
				}
				 break;
			 }
			if (evt != null){
				 // Reached only when parsing and every required getString call succeeded.
				 Tracker.sendEvent(evt);
			}
		 	
			Log.i("JIB_kochava_Log","Kochava trackKochavaEvent end");

		}
		catch (Throwable t) {
        	// Catching Throwable also covers NumberFormatException and errors from the SDK, so the
        	// caller never sees a failure; only the message is logged.
        	Log.e("JIB_kochava_Log","Error at trackKochavaEvent"+t.getMessage());
        }
	}
	
	/**
	 * Sets the fields common to every event from fixed JSON keys and returns the event built up by
	 * the chained setters. Version goes in as app_version. The date is first set from
	 * EventTimeStr, then replaced by EventDate parsed with the yyyy-MM-dd pattern when that works.
	 * Action, description, origin, user id, user name, destination and success come from
	 * EventName, EventText, DeviceId, ContactId, UserEmail, StoreId and EventStatus. A missing key
	 * in any step except EventDate throws JSONException to the caller.
	 */
	@SuppressWarnings("deprecation")
	private static Event FillBasicData(Event evt, JSONObject jsonreportData) throws JSONException
	{
		  	 evt = evt.addCustom("app_version", jsonreportData.getString("Version"))
		  			 .setDate(jsonreportData.getString("EventTimeStr"));
		  	try
		  	{
		  	SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
		  	// parse(String) reads a leading date and may ignore trailing text, so a value with a
		  	// time after the date still parses but the time is lost.
		  	Date date=formatter.parse(jsonreportData.getString("EventDate"));
		  	evt = evt.setDate(date);
		  	}
		  	catch ( Exception e)
		  	{
		  		// keep the string date when EventDate is missing or unparseable
		  	}
		  	 // The action repeats EventName, so custom events carry the name both as their event
		  	 // name and as their action.
		  	 evt = evt .setAction(jsonreportData.getString("EventName"))
		  			 .setDescription(jsonreportData.getString("EventText"))
		  			 .setOrigin(jsonreportData.getString("DeviceId"))
		  			 .setUserId(jsonreportData.getString("ContactId"))
		  			 .setUserName(jsonreportData.getString("UserEmail"))
		  			 .setDestination(jsonreportData.getString("StoreId"))
		  			 .setSuccess(jsonreportData.getString("EventStatus"));
		  	 
			return evt;
}
}
