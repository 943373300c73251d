/*
 * Holds the details of one app event as a flat set of String properties, each with a getter and a
 * setter that store and return the value as given. Nothing is validated, converted or computed:
 * numeric-looking values such as counts, quantities, prices and totals are kept as text, so
 * callers must parse them and handle null. Every field starts as null and stays null until its
 * setter runs, so a reader can't tell an unset property from one explicitly set to null.
 */
package jib.com.myapplication;

/**
 * There are no equals, hashCode or toString overrides, so two instances holding identical values
 * compare unequal and print only their identity.
 */
public class EventData {

    private String eventname;
    private String registrationMode;
    private String locationFinder;
    private String locSearchText;
    private String locSearchFrom;
    /**
     * The location search values are free text; nothing checks that a mode or source belongs to
     * any fixed set.
     */
    private String locSearchMode;
    /**
     * A count held as a String, such as "12"; a caller adding counts must parse them first, since
     * "12" + "3" concatenates to "123" rather than summing to 15.
     */
    private String locCount;
    private String itemId;
    private String itemName;
    private String orderId;
    private String modifiersCount;
    private String cartId;
    /**
     * Money amounts are text too, and nothing ties them together: orderTotal need not equal
     * orderSubTotal plus orderTax, so "10.00", "0.80" and "9.00" are all accepted exactly as set.
     */
    private String orderSubTotal;
    private String orderTax;
    private String orderTotal;
    private String storeId;
    private String categoryId;
    private String categoryName;
    private String itemsCount;
    private String loginMode;
    /**
     * newQty and prevQty are stored independently and no change is derived; a caller comparing "3"
     * with "1" must parse both to get a difference of 2.
     */
    private String newQty;
    private String itemPrice;
    private String prevQty;
    private String offerCount;
    private String discountCode;
    private String couponNo;
    /**
     * Stored exactly as passed; nothing in this class masks, trims or checks the value.
     */
    private String maskedAccountNum;
    private String activeOrderCount;
    private String pastOrderId;
    private String pastOrderCount;
    private String favoriteOrderCount;
    private String CESeqNo;
    private String eventStatus;
    /**
     * The two badge counts are separate fields, and neither is derived from the other.
     */
    private String badgeCount;
    private String masterBadgeCount;
    private String contactId;
    private String deviceId;
    private String userEmail;
    /**
     * Free text with no length limit or format check, like every other field.
     */
    private String eventText;

    /**
     * Getters return the stored reference directly; Strings are immutable, so callers can't alter
     * this object's state through a returned value.
     */
    public String getEventname() {
        return eventname;
    }

    /**
     * Setters overwrite without any guard, so a later call replaces an earlier value, and passing
     * null clears the property.
     */
    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getRegistrationMode() {
        return registrationMode;
    }

    public void setRegistrationMode(String registrationMode) {
        this.registrationMode = registrationMode;
    }

    public String getLocationFinder() {
        return locationFinder;
    }

    public void setLocationFinder(String locationFinder) {
        this.locationFinder = locationFinder;
    }

    public String getLocSearchText() {
        return locSearchText;
    }

    public void setLocSearchText(String locSearchText) {
        this.locSearchText = locSearchText;
    }

    public String getLocSearchMode() {
        return locSearchMode;
    }

    public void setLocSearchMode(String locSearchMode) {
        this.locSearchMode = locSearchMode;
    }

    public String getLocSearchFrom() {
        return locSearchFrom;
    }

    public void setLocSearchFrom(String locSearchFrom) {
        this.locSearchFrom = locSearchFrom;
    }

    public String getLocCount() {
        return locCount;
    }

    public void setLocCount(String locCount) {
        this.locCount = locCount;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getOrderSubTotal() {
        return orderSubTotal;
    }

    public void setOrderSubTotal(String orderSubTotal) {
        this.orderSubTotal = orderSubTotal;
    }

    public String getOrderTax() {
        return orderTax;
    }

    public void setOrderTax(String orderTax) {
        this.orderTax = orderTax;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getModifiersCount() {
        return modifiersCount;
    }

    public void setModifiersCount(String modifiersCount) {
        this.modifiersCount = modifiersCount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(String itemsCount) {
        this.itemsCount = itemsCount;
    }

    public String getNewQty() {
        return newQty;
    }

    public void setNewQty(String newQty) {
        this.newQty = newQty;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getPrevQty() {
        return prevQty;
    }

    public void setPrevQty(String prevQty) {
        this.prevQty = prevQty;
    }

    public String getOfferCount() {
        return offerCount;
    }

    public void setOfferCount(String offerCount) {
        this.offerCount = offerCount;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public String getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(String couponNo) {
        this.couponNo = couponNo;
    }

    public String getMaskedAccountNum() {
        return maskedAccountNum;
    }

    public void setMaskedAccountNum(String maskedAccountNum) {
        this.maskedAccountNum = maskedAccountNum;
    }

    public String getActiveOrderCount() {
        return activeOrderCount;
    }

    public void setActiveOrderCount(String activeOrderCount) {
        this.activeOrderCount = activeOrderCount;
    }

    public String getPastOrderCount() {
        return pastOrderCount;
    }

    public void setPastOrderCount(String pastOrderCount) {
        this.pastOrderCount = pastOrderCount;
    }

    public String getFavoriteOrderCount() {
        return favoriteOrderCount;
    }

    public void setFavoriteOrderCount(String favoriteOrderCount) {
        this.favoriteOrderCount = favoriteOrderCount;
    }

    public String getPastOrderId() {
        return pastOrderId;
    }

    public void setPastOrderId(String pastOrderId) {
        this.pastOrderId = pastOrderId;
    }

    public String getCESeqNo() {
        return CESeqNo;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the plain
     * assignment reaches the field without this.; giving the parameter the field's exact name
     * would turn this line into a self-assignment that leaves the field unchanged.
     */
    public void setCESeqNo(String cESeqNo) {
        CESeqNo = cESeqNo;
    }

    public String getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(String badgeCount) {
        this.badgeCount = badgeCount;
    }

    public String getMasterBadgeCount() {
        return masterBadgeCount;
    }

    public void setMasterBadgeCount(String masterBadgeCount) {
        this.masterBadgeCount = masterBadgeCount;
    }
    
    public String getEventText() {
        return eventText;
    }

    public void setEventText(String eventText) {
        this.eventText = eventText;
    }

    /**
     * Returns only what a caller stored through setDeviceId; this class does not look the value up
     * itself.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     * Returned as stored, with no format check made when it was set.
     */
    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

}
