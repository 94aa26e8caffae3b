/*
 * Keeps a set of profile fields (contact, address, phone, locale and format preferences,
 * failed-login data, a disabled-until date, a photo URI, two subscription strings and a TOTP
 * secret) on a Form subclass and persists them through the meta storage service's extended-info
 * calls. Each setter without the Value suffix runs loadBasicAttrs, then its matching ...Value
 * method, then saveBasicAttrs, so one change reads and writes the whole stored property list. Each
 * getter without the suffix loads first and then returns the cached field. The ...Value methods
 * touch only the in-memory field, and most of them cut strings to a fixed length. Loading is
 * cached by a transient flag that invalidate clears. The date, time, number and currency format
 * setters and the time zone setter also push the value, or a locale default when it is empty, into
 * the current request's i18n context.
 */
package com.talrero.portal.portlet.wm_xt_userprofileprovider;

import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;


/**
 * Every m_ field starts at its _DEFAULT constant and is replaced when the storage service loads
 * the extended info or a setter runs.
 */
public class UserprofileproviderThing extends Form {
    private static final long serialVersionUID = 809721890105121266L;

    public UserprofileproviderThing() {
        super();
    }

    /**
     * m_hasXInfo starts false in a new instance, so the first getter or setter that loads triggers
     * a storage read.
     */
    public UserprofileproviderThing(IThingID thingID) {
        super(thingID);
    }

    /**
     * Resolves the numeric type id by asking the default meta context's type service for DBO_NAME.
     * It goes through the component provider on every call and keeps nothing in a static field.
     */
    public static int getClassXTypeID() {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
    }

    /**
     * Storage type name passed to getClassXTypeID.
     */
    public static final String DBO_NAME = "wm_xt_userprofileprovider";

    /**
     * Email property
     */
    public static final String PROPERTY_EMAIL = "email";
    public static final String PROPERTY_EMAIL_DEFAULT = "";

    /**
     * setEmailValue limits this field to 100 characters.
     */
    protected String m_email = PROPERTY_EMAIL_DEFAULT;

    public static final String PROPERTY_PHONE1_AREACODE = "phone1_areacode";
    public static final String PROPERTY_PHONE1_AREACODE_DEFAULT = "";

    protected String m_phone1_areacode = PROPERTY_PHONE1_AREACODE_DEFAULT;

    public static final String PROPERTY_PHONE1_EXTENSION = "phone1_extension";
    public static final String PROPERTY_PHONE1_EXTENSION_DEFAULT = "";

    protected String m_phone1_extension = PROPERTY_PHONE1_EXTENSION_DEFAULT;

    /**
     * Middle Name property
     */
    public static final String PROPERTY_MIDDLE_NAME = "middle_name";
    public static final String PROPERTY_MIDDLE_NAME_DEFAULT = "";

    protected String m_middle_name = PROPERTY_MIDDLE_NAME_DEFAULT;

    /**
     * Address1 property
     */
    public static final String PROPERTY_ADDRESS1 = "address1";
    public static final String PROPERTY_ADDRESS1_DEFAULT = "";

    protected String m_address1 = PROPERTY_ADDRESS1_DEFAULT;

    /**
     * Address2 property
     */
    public static final String PROPERTY_ADDRESS2 = "address2";
    public static final String PROPERTY_ADDRESS2_DEFAULT = "";

    protected String m_address2 = PROPERTY_ADDRESS2_DEFAULT;

    /**
     * City property
     */
    public static final String PROPERTY_CITY = "city";
    public static final String PROPERTY_CITY_DEFAULT = "";

    protected String m_city = PROPERTY_CITY_DEFAULT;

    /**
     * Address StateOrProvince property
     */
    public static final String PROPERTY_ADDRESS_STATE = "address_state";
    public static final String PROPERTY_ADDRESS_STATE_DEFAULT = "";

    protected String m_address_state = PROPERTY_ADDRESS_STATE_DEFAULT;

    /**
     * Address PostalCode property
     */
    public static final String PROPERTY_POSTAL_CODE = "postal_code";
    public static final String PROPERTY_POSTAL_CODE_DEFAULT = "";

    protected String m_postal_code = PROPERTY_POSTAL_CODE_DEFAULT;

    public static final String PROPERTY_PHONE1_COUNTRY_CODE = "phone1_country_code";
    public static final String PROPERTY_PHONE1_COUNTRY_CODE_DEFAULT = "";

    protected String m_phone1_country_code = PROPERTY_PHONE1_COUNTRY_CODE_DEFAULT;

    /**
     * Address Custom property
     */
    public static final String PROPERTY_ADDRESS_CUSTOM = "address_custom";
    public static final String PROPERTY_ADDRESS_CUSTOM_DEFAULT = "";

    protected String m_address_custom = PROPERTY_ADDRESS_CUSTOM_DEFAULT;

    /**
     * Phone1 property
     */
    public static final String PROPERTY_PHONE1 = "phone1";
    public static final String PROPERTY_PHONE1_DEFAULT = "";

    protected String m_phone1 = PROPERTY_PHONE1_DEFAULT;

    /**
     * User Title property
     */
    public static final String PROPERTY_USER_TITLE = "user_title";
    public static final String PROPERTY_USER_TITLE_DEFAULT = "";

    protected String m_user_title = PROPERTY_USER_TITLE_DEFAULT;

    /**
     * Name Suffix property
     */
    public static final String PROPERTY_NAME_SUFFIX = "name_suffix";
    public static final String PROPERTY_NAME_SUFFIX_DEFAULT = "";

    protected String m_name_suffix = PROPERTY_NAME_SUFFIX_DEFAULT;

    /**
     * Locale property
     */
    public static final String PROPERTY_LOCALE = "locale";
    public static final String PROPERTY_LOCALE_DEFAULT = "";

    protected String m_locale = PROPERTY_LOCALE_DEFAULT;

    /**
     * Country Region Id property
     */
    public static final String PROPERTY_COUNTRY_REGION_ID = "country_region_id";
    public static final String PROPERTY_COUNTRY_REGION_ID_DEFAULT = "";

    protected String m_country_region_id = PROPERTY_COUNTRY_REGION_ID_DEFAULT;

    /**
     * Date Format property
     */
    public static final String PROPERTY_DATE_FORMAT = "date_format";
    public static final String PROPERTY_DATE_FORMAT_DEFAULT = "";

    protected String m_date_format = PROPERTY_DATE_FORMAT_DEFAULT;

    /**
     * Time Format property
     */
    public static final String PROPERTY_TIME_FORMAT = "time_format";
    public static final String PROPERTY_TIME_FORMAT_DEFAULT = "";

    protected String m_time_format = PROPERTY_TIME_FORMAT_DEFAULT;

    /**
     * Number Format property
     */
    public static final String PROPERTY_NUMBER_FORMAT = "number_format";
    public static final String PROPERTY_NUMBER_FORMAT_DEFAULT = "";

    protected String m_number_format = PROPERTY_NUMBER_FORMAT_DEFAULT;

    /**
     * Currency Format property
     */
    public static final String PROPERTY_CURRENCY_FORMAT = "currency_format";
    public static final String PROPERTY_CURRENCY_FORMAT_DEFAULT = "";

    protected String m_currency_format = PROPERTY_CURRENCY_FORMAT_DEFAULT;

    /**
     * Time Zone property
     */
    public static final String PROPERTY_TIME_ZONE = "time_zone";
    public static final String PROPERTY_TIME_ZONE_DEFAULT = "";

    protected String m_time_zone = PROPERTY_TIME_ZONE_DEFAULT;

    /**
     * RecentFailedLoginInfo property
     */
    public static final String PROPERTY_RECENTFAILEDLOGININFO = "recentFailedLoginInfo";
    public static final String PROPERTY_RECENTFAILEDLOGININFO_DEFAULT = "";

    /**
     * setRecentFailedLoginInfoValue limits this field to 1024 characters.
     */
    protected String m_recentFailedLoginInfo = PROPERTY_RECENTFAILEDLOGININFO_DEFAULT;

    /**
     * DisabledUntil property
     */
    public static final String PROPERTY_DISABLEDUNTIL = "disabledUntil";
    /**
      * Default value is the time at which the class was loaded
      */
    public static final java.util.Date PROPERTY_DISABLEDUNTIL_DEFAULT = new java.util.Date();

    /**
     * Unlike the other fields this one holds a Date. Its setter stores the given reference as is
     * and does no length or range check.
     */
    protected java.util.Date m_disabledUntil = PROPERTY_DISABLEDUNTIL_DEFAULT;

    /**
     * photoURI property
     */
    public static final String PROPERTY_PHOTOURI = "photoURI";
    public static final String PROPERTY_PHOTOURI_DEFAULT = "";

    protected String m_photoURI = PROPERTY_PHOTOURI_DEFAULT;

    /**
     * Android subscription property
     */
    public static final String PROPERTY_ANDROID_SUBSCRIPTION = "android_subscription";
    public static final String PROPERTY_ANDROID_SUBSCRIPTION_DEFAULT = "";

    protected String m_android_subscription = PROPERTY_ANDROID_SUBSCRIPTION_DEFAULT;

    /**
     * iOS subscription property
     */
    public static final String PROPERTY_IOS_SUBSCRIPTION = "ios_subscription";
    public static final String PROPERTY_IOS_SUBSCRIPTION_DEFAULT = "";

    protected String m_ios_subscription = PROPERTY_IOS_SUBSCRIPTION_DEFAULT;
    /**
     * Totp_secret property
     */
    public static final String PROPERTY_TOTP_SECRET = "totp_secret";
    public static final String PROPERTY_TOTP_SECRET_DEFAULT = "";

    /**
     * setTotp_secretValue stores this value unmodified, with no length cap.
     */
    protected String m_totp_secret = PROPERTY_TOTP_SECRET_DEFAULT;

    /**
     * Holds 26 property names, in the same order as the name arrays built inside loadBasicAttrs
     * and saveBasicAttrs. setProperties passes it to the inherited three-argument overload, and
     * getPropertyKeys returns it. Adding a property means updating this array and both of those
     * arrays.
     */
    private static final String ALL_PROPS[] = new String[] {
        PROPERTY_MIDDLE_NAME,
        PROPERTY_USER_TITLE,
        PROPERTY_NAME_SUFFIX,
        PROPERTY_LOCALE,
        PROPERTY_COUNTRY_REGION_ID,
        PROPERTY_ADDRESS1,
        PROPERTY_ADDRESS2,
        PROPERTY_CITY,
        PROPERTY_ADDRESS_STATE,
        PROPERTY_POSTAL_CODE,
        PROPERTY_ADDRESS_CUSTOM,
        PROPERTY_PHONE1_AREACODE,
        PROPERTY_PHONE1,
        PROPERTY_PHONE1_EXTENSION,
        PROPERTY_PHONE1_COUNTRY_CODE,
        PROPERTY_DATE_FORMAT,
        PROPERTY_TIME_FORMAT,
        PROPERTY_TIME_ZONE,
        PROPERTY_NUMBER_FORMAT,
        PROPERTY_CURRENCY_FORMAT,
        PROPERTY_RECENTFAILEDLOGININFO,
        PROPERTY_DISABLEDUNTIL,
        PROPERTY_PHOTOURI,
        PROPERTY_ANDROID_SUBSCRIPTION,
        PROPERTY_IOS_SUBSCRIPTION,
        PROPERTY_TOTP_SECRET
    };

    /**
     * Loads, writes m_address_state through setStateValue, then saves. This is the same field that
     * setAddress_state writes, but it goes through a different length cap.
     */
    public void setState(String value) throws MetaException {
        loadBasicAttrs();
        setStateValue(value);
        saveBasicAttrs();
    }

    /**
     * Caps m_address_state at 25 characters. A 30-character value keeps its first 25, and null is
     * stored as null. setAddress_stateValue writes the same field with a 255 cap.
     */
    public void setStateValue(String value) {
        // Truncate value to 25 characters
        if (value != null && value.length() > 25)
            m_address_state = value.substring(0, 25);
        else
            m_address_state = value;
    }

    /**
     * Returns the same field as getAddress_state, after the same conditional load.
     */
    public String getAddressState() throws MetaException {
        loadBasicAttrs();
        return m_address_state;
    }

    /**
     * The load comes first so that every other field holds its stored value, not a constructor
     * default, when saveBasicAttrs writes the full property list.
     */
    public void setEmail(String value) throws MetaException {
        loadBasicAttrs();
        setEmailValue(value);
        saveBasicAttrs();
    }

    /**
     * A 120-character value keeps its first 100 characters. Shorter values and null are stored
     * unchanged.
     */
    public void setEmailValue(String value) {
        // Truncate value to length of email column
        if (value != null && value.length() > 100)
            m_email = value.substring(0, 100);
        else
            m_email = value;
    }

    /**
     * After the first load, loadBasicAttrs returns at once unless loadAll is true, so repeated
     * getter calls normally read the cached field.
     */
    public String getEmail() throws MetaException {
        loadBasicAttrs();
        return m_email;
    }

    public void setPhone1_areacode(String value) throws MetaException {
        loadBasicAttrs();
        setPhone1_areacodeValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 10 characters. "12345678901" becomes "1234567890".
     */
    public void setPhone1_areacodeValue(String value) {
        // Truncate value to length of phone1AreaCode column
        if (value != null && value.length() > 10)
            m_phone1_areacode = value.substring(0, 10);
        else
            m_phone1_areacode = value;
    }

    public String getPhone1_areacode() throws MetaException {
        loadBasicAttrs();
        return m_phone1_areacode;
    }

    public void setPhone1_extension(String value) throws MetaException {
        loadBasicAttrs();
        setPhone1_extensionValue(value);
        saveBasicAttrs();
    }

    /**
     * Same 10-character cap as the area code. null passes through unchanged.
     */
    public void setPhone1_extensionValue(String value) {
        // Truncate value to length of phone1Extension column
        if (value != null && value.length() > 10)
            m_phone1_extension = value.substring(0, 10);
        else
            m_phone1_extension = value;
    }

    public String getPhone1_extension() throws MetaException {
        loadBasicAttrs();
        return m_phone1_extension;
    }

    public void setMiddle_name(String value) throws MetaException {
        loadBasicAttrs();
        setMiddle_nameValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 50 characters.
     */
    public void setMiddle_nameValue(String value) {
        // Truncate value to length of middleName column
        if (value != null && value.length() > 50)
            m_middle_name = value.substring(0, 50);
        else
            m_middle_name = value;
    }

    public String getMiddle_name() throws MetaException {
        loadBasicAttrs();
        return m_middle_name;
    }

    public void setAddress1(String value) throws MetaException {
        loadBasicAttrs();
        setAddress1Value(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 255 characters. address2, city, postal code and address_custom use the same limit.
     */
    public void setAddress1Value(String value) {
        // Truncate value to length of address1 column
        if (value != null && value.length() > 255)
            m_address1 = value.substring(0, 255);
        else
            m_address1 = value;
    }

    public String getAddress1() throws MetaException {
        loadBasicAttrs();
        return m_address1;
    }

    public void setAddress2(String value) throws MetaException {
        loadBasicAttrs();
        setAddress2Value(value);
        saveBasicAttrs();
    }

    public void setAddress2Value(String value) {
        // Truncate value to length of address2 column
        if (value != null && value.length() > 255)
            m_address2 = value.substring(0, 255);
        else
            m_address2 = value;
    }

    public String getAddress2() throws MetaException {
        loadBasicAttrs();
        return m_address2;
    }

    public void setCity(String value) throws MetaException {
        loadBasicAttrs();
        setCityValue(value);
        saveBasicAttrs();
    }

    public void setCityValue(String value) {
        // Truncate value to length of city column
        if (value != null && value.length() > 255)
            m_city = value.substring(0, 255);
        else
            m_city = value;
    }

    public String getCity() throws MetaException {
        loadBasicAttrs();
        return m_city;
    }

    public void setAddress_state(String value) throws MetaException {
        loadBasicAttrs();
        setAddress_stateValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 255 characters. A 300-character value keeps its first 255. This is the same field
     * setStateValue limits to 25.
     */
    public void setAddress_stateValue(String value) {
        // Truncate value to length of addressState column
        if (value != null && value.length() > 255)
            m_address_state = value.substring(0, 255);
        else
            m_address_state = value;
    }

    public String getAddress_state() throws MetaException {
        loadBasicAttrs();
        return m_address_state;
    }

    public void setPostal_code(String value) throws MetaException {
        loadBasicAttrs();
        setPostal_codeValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 255 characters. null is stored as null rather than replaced by the default.
     */
    public void setPostal_codeValue(String value) {
        // Truncate value to length of postalCode column
        if (value != null && value.length() > 255)
            m_postal_code = value.substring(0, 255);
        else
            m_postal_code = value;
    }

    public String getPostal_code() throws MetaException {
        loadBasicAttrs();
        return m_postal_code;
    }

    public void setPhone1_country_code(String value) throws MetaException {
        loadBasicAttrs();
        setPhone1_country_codeValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 3 characters. "+441" becomes "+44".
     */
    public void setPhone1_country_codeValue(String value) {
        // Truncate value to length of phone1CountryCode column
        if (value != null && value.length() > 3)
            m_phone1_country_code = value.substring(0, 3);
        else
            m_phone1_country_code = value;
    }

    public String getPhone1_country_code() throws MetaException {
        loadBasicAttrs();
        return m_phone1_country_code;
    }

    public void setAddress_custom(String value) throws MetaException {
        loadBasicAttrs();
        setAddress_customValue(value);
        saveBasicAttrs();
    }

    public void setAddress_customValue(String value) {
        // Truncate value to length of addressCustom column
        if (value != null && value.length() > 255)
            m_address_custom = value.substring(0, 255);
        else
            m_address_custom = value;
    }

    public String getAddress_custom() throws MetaException {
        loadBasicAttrs();
        return m_address_custom;
    }

    public void setPhone1(String value) throws MetaException {
        loadBasicAttrs();
        setPhone1Value(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 20 characters.
     */
    public void setPhone1Value(String value) {
        // Truncate value to length of phone1 column
        if (value != null && value.length() > 20)
            m_phone1 = value.substring(0, 20);
        else
            m_phone1 = value;
    }

    public String getPhone1() throws MetaException {
        loadBasicAttrs();
        return m_phone1;
    }

    public void setUser_title(String value) throws MetaException {
        loadBasicAttrs();
        setUser_titleValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 25 characters, the same as the name suffix.
     */
    public void setUser_titleValue(String value) {
        // Truncate value to length of userTitle column
        if (value != null && value.length() > 25)
            m_user_title = value.substring(0, 25);
        else
            m_user_title = value;
    }

    public String getUser_title() throws MetaException {
        loadBasicAttrs();
        return m_user_title;
    }

    public void setName_suffix(String value) throws MetaException {
        loadBasicAttrs();
        setName_suffixValue(value);
        saveBasicAttrs();
    }

    public void setName_suffixValue(String value) {
        // Truncate value to length of nameSuffix column
        if (value != null && value.length() > 25)
            m_name_suffix = value.substring(0, 25);
        else
            m_name_suffix = value;
    }

    public String getName_suffix() throws MetaException {
        loadBasicAttrs();
        return m_name_suffix;
    }

    public void setLocale(String value) throws MetaException {
        loadBasicAttrs();
        setLocaleValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 50 characters. getDefaultValues builds its iContext from this field, so the format
     * and time zone fallbacks depend on it.
     */
    public void setLocaleValue(String value) {
        // Truncate value to length of locale column
        if (value != null && value.length() > 50)
            m_locale = value.substring(0, 50);
        else
            m_locale = value;
    }

    public String getLocale() throws MetaException {
        loadBasicAttrs();
        return m_locale;
    }

    public void setCountry_region_id(String value) throws MetaException {
        loadBasicAttrs();
        setCountry_region_idValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 3 characters.
     */
    public void setCountry_region_idValue(String value) {
        // Truncate value to length of countryRegionId column
        if (value != null && value.length() > 3)
            m_country_region_id = value.substring(0, 3);
        else
            m_country_region_id = value;
    }

    public String getCountry_region_id() throws MetaException {
        loadBasicAttrs();
        return m_country_region_id;
    }

    public void setRecentFailedLoginInfo(String value) throws MetaException {
        loadBasicAttrs();
        setRecentFailedLoginInfoValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 1024 characters, the same as the two subscription fields.
     */
    public void setRecentFailedLoginInfoValue(String value) {
        if (value != null && value.length() > 1024)
            this.m_recentFailedLoginInfo = value.substring(0, 1024);
        else
            this.m_recentFailedLoginInfo = value;
    }

    public String getRecentFailedLoginInfo() throws MetaException {
        loadBasicAttrs();
        return this.m_recentFailedLoginInfo;
    }

    /**
     * Reads the field without loading, unlike getRecentFailedLoginInfo. It reflects storage only
     * if a load has already run.
     */
    public String getRecentFailedLoginInfoValue() throws MetaException {
        return this.m_recentFailedLoginInfo;
    }

    public void setDisabledUntil(java.util.Date value) throws MetaException {
        loadBasicAttrs();
        setDisabledUntilValue(value);
        saveBasicAttrs();
    }

    /**
     * Stores the given Date reference directly. Changing that Date object later changes the cached
     * value too.
     */
    public void setDisabledUntilValue(java.util.Date value) {
        this.m_disabledUntil = value;
    }

    public java.util.Date getDisabledUntil() throws MetaException {
        loadBasicAttrs();
        return this.m_disabledUntil;
    }

    public java.util.Date getDisabledUntilValue() throws MetaException {
        return this.m_disabledUntil;
    }

    public void setPhotoURI(String value) throws MetaException {
        loadBasicAttrs();
        setPhotoURIValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 256 characters, one more than the address fields. A 300-character URI keeps its first
     * 256.
     */
    public void setPhotoURIValue(String value) {
        // Truncate value to length of photoURI column
        if (null != value && value.length() > 256)
            m_photoURI = value.substring(0,256);
        else
            m_photoURI = value;
    }

    public String getPhotoURI() throws MetaException {
        loadBasicAttrs();
        return m_photoURI;
    }

    public String getPhotoURIValue() throws MetaException {
        return m_photoURI;
    }

    public void setAndroid_subscription(String value) throws MetaException {
        loadBasicAttrs();
        setAndroid_subscriptionValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 1024 characters. null passes through unchanged.
     */
    public void setAndroid_subscriptionValue(String value) {
        // Truncate value to length of android_subscription column
    	if (null != value && value.length() > 1024)
            m_android_subscription = value.substring(0,1024);
        else
            m_android_subscription = value;
    }

    public String getAndroid_subscription() throws MetaException {
        loadBasicAttrs();
        return m_android_subscription;
    }

    public String getAndroid_subscriptionValue() throws MetaException {
        return m_android_subscription;
    }
    
    public void setIos_subscription(String value) throws MetaException {
        loadBasicAttrs();
        setIos_subscriptionValue(value);
        saveBasicAttrs();
    }

    /**
     * Cap is 1024 characters, the same as the Android subscription.
     */
    public void setIos_subscriptionValue(String value) {
        // Truncate value to length of ios_subscription column
        if (null != value && value.length() > 1024)
            m_ios_subscription = value.substring(0,1024);
        else
            m_ios_subscription = value;
    }

    public String getIos_subscription() throws MetaException {
        loadBasicAttrs();
        return m_ios_subscription;
    }

    public String getIos_subscriptionValue() throws MetaException {
        return m_ios_subscription;
    }

    public void setTotp_secret(String value) throws MetaException {
        loadBasicAttrs();
        setTotp_secretValue(value);
        saveBasicAttrs();
    }

    /**
     * No truncation is applied here, unlike most string setters.
     */
    public void setTotp_secretValue(String value) {
        m_totp_secret = value;
    }

    public String getTotp_secret() throws MetaException {
        loadBasicAttrs();
        return m_totp_secret;
    }

    public String getTotp_secretValue() throws MetaException {
        return m_totp_secret;
    }

    /**
     * Does nothing in this class. loadBasicAttrs calls it when the storage service reports nothing
     * loaded, and the fields then keep their current values.
     */
    protected void setDefaults() throws MetaException {
    }

    /**
     * Applies the superclass's properties first, then this class's 26 names through the inherited
     * overload, which receives and returns the running DifferenceMap. The combined map is
     * returned. This method does not call loadBasicAttrs or saveBasicAttrs itself.
     */
    @Override
    public DifferenceMap setProperties(Map<String, ?> map) throws MetaException {
        DifferenceMap dmap = super.setProperties(map);
        dmap = setProperties(map,ALL_PROPS,dmap);
        return dmap;
    }

    /**
     * Returns the internal array itself, not a copy, so writing into the result changes ALL_PROPS
     * for every instance.
     */
    public static String[] getPropertyKeys() {
        return ALL_PROPS;
    }

    /**
     * These Value getters read fields without loading. They return defaults until a load has run
     * or a Value setter has written the field.
     */
    public String getMiddle_nameValue() {
        return m_middle_name;
    }

    public String getUser_titleValue() {
        return m_user_title;
    }

    public String getName_suffixValue() {
        return m_name_suffix;
    }

    public String getLocaleValue() {
        return m_locale;
    }

    public String getCountry_region_idValue() {
        return m_country_region_id;
    }

    public String getAddress1Value() {
        return m_address1;
    }

    public String getAddress2Value() {
        return m_address2;
    }

    public String getCityValue() {
        return m_city;
    }

    public String getAddress_stateValue() {
        return m_address_state;
    }

    public String getPostal_codeValue() {
        return m_postal_code;
    }

    public String getAddress_customValue() {
        return m_address_custom;
    }

    public String getPhone1_areacodeValue() {
        return m_phone1_areacode;
    }

    public String getPhone1Value() {
        return m_phone1;
    }

    public String getPhone1_extensionValue() {
        return m_phone1_extension;
    }

    public String getPhone1_country_codeValue() {
        return m_phone1_country_code;
    }



    /**
     * Stores the pattern as given, with no length cap.
     */
    public void setDate_formatValue(String sValue) {
        m_date_format = sValue;
    }
    public String getDate_formatValue() throws PortalException
    {
        return m_date_format;
    }
    /**
     * Persists the raw value first, so an empty value is stored as empty. When it is empty, the
     * date pattern of an iContext built from m_locale replaces it, for the live context only. If
     * that default iContext is null, or its pattern is empty, the method returns without touching
     * the live context. Otherwise the resulting pattern goes into slot 3 of the current request's
     * date format context, if a request context exists.
     */
    public void setDate_format(String sValue) throws PortalException {

        loadBasicAttrs();
        setDate_formatValue(sValue);
        saveBasicAttrs();

        // Example: with a stored locale whose iContext gives a non-empty date pattern, an empty
        // argument leaves m_date_format empty in storage. That locale pattern then becomes the
        // live date pattern.
        if (StringTools.isEmpty(sValue)) {
	            // fall back to the locale's default values

            iContext context = getDefaultValues();
            if (context == null)
                return;
            sValue = context.getDatePattern();
            if (StringTools.isEmpty(sValue))
                return;
        }
        // A missing request context skips the live update, but the value has already been saved
        // above.
        iContext i18n = getI18NContext();
        if (i18n != null)
            i18n.getDateFormatContext().setDatePattern(3, sValue);
    }

    /**
     * Goes through getDate_formatValue after the load, so any override of that getter also applies
     * here.
     */
    public String getDate_format() throws PortalException {
        // Like the other getters, this one loads the attributes before returning the cached value.
        loadBasicAttrs();
        return getDate_formatValue();
    }

 //time format

    public String getTime_format() throws PortalException {
        loadBasicAttrs();
        return getTime_formatValue();
    }


    /**
     * Follows the same order as setDate_format: save the raw value, fall back to the locale's time
     * pattern when it is empty, then set time pattern slot 3 in the live context if one exists.
     */
    public void setTime_format(String sValue) throws PortalException {
        loadBasicAttrs();
        setTime_formatValue(sValue);
        saveBasicAttrs();

        if (StringTools.isEmpty(sValue)) {
            // fall back to the locale's default values

            iContext context = getDefaultValues();
            if (context == null)
                return;
            sValue = context.getTimePattern();
            if (StringTools.isEmpty(sValue))
                return;
        }
        iContext i18n = getI18NContext();
        if (i18n != null)
            i18n.getDateFormatContext().setTimePattern(3, sValue);
    }

    public void setTime_formatValue(String sValue) {
        m_time_format = sValue;
    }
    public String getTime_formatValue() {
        return m_time_format;
    }


//timezone
    public String getTime_zone() throws PortalException {
        loadBasicAttrs();
        return getTime_zoneValue();
    }


    /**
     * Saves the raw value, falls back to the locale's time zone ID when it is empty, and then
     * changes the live i18n time zone only when the acquired context's user is this form's owner.
     */
    public void setTime_zone(String sValue) throws PortalException
    {
        loadBasicAttrs();
        setTime_zoneValue(sValue);
        saveBasicAttrs();

        if (StringTools.isEmpty(sValue))
        {
            // fall back to the locale's default values
            iContext context = getDefaultValues();
            // A null default context or an empty default zone ID ends the call after the save,
            // leaving the live time zone unchanged.
            if (context == null)
                return;
            sValue = context.getTimeZoneID();
            if (StringTools.isEmpty(sValue))
                return;
        }

        // if the profile belongs to the current user, update the time zone of the i18n context
        com.talrero.portal.bizPolicy.IContext context =
            com.talrero.portal.bizPolicy.impl.ContextFactory.acquireContext(true);
        if (context != null)
        {
            IThingID userID = context.getUserID();
            IThingID ownerID = getOwnerID();
            // The owner check needs both ids. If either is null, the live time zone is left as it
            // was.
            if ((userID != null) && (ownerID != null))
            {
                String userURI = userID.toString();
                String ownerURI = ownerID.toString();

                // The ids are compared by their toString forms, so two distinct id objects with
                // equal string forms count as the same user. Unlike the format setters, this line
                // does not null-check getI18NContext before using it.
                if (userURI.equals(ownerURI))
                    getI18NContext().setTimeZone(sValue);
            }
        }
    }

    public void setTime_zoneValue(String sValue) {
        m_time_zone = sValue;
    }
    public String getTime_zoneValue() {
        return m_time_zone;
    }


//numberformat
    public String getNumber_format() throws PortalException {
        loadBasicAttrs();
        return getNumber_formatValue();
    }

    /**
     * The fallback reads pattern 0 from the locale default's number format context, and the result
     * is written to pattern 0 of the live number format context.
     */
    public void setNumber_format(String sValue) throws PortalException {
        loadBasicAttrs();
        setNumber_formatValue(sValue);
        saveBasicAttrs();
        if (StringTools.isEmpty(sValue)) {
	            // fall back to the locale's default values
            iContext context = getDefaultValues();
            if (context == null)
                return;
            sValue = context.getNumberFormatContext().getPattern(0);
            if (StringTools.isEmpty(sValue))
                return;
        }
        iContext i18n = getI18NContext();
        if (i18n != null)
            i18n.getNumberFormatContext().setPattern(0, sValue);
    }

    public String getNumber_formatValue() {
        return m_number_format;
    }

    public void setNumber_formatValue(String sValue) {
        m_number_format = sValue;
    }

    //currency format

    public String getCurrency_format() throws PortalException {
        loadBasicAttrs();
        return getCurrency_formatValue();
    }

    /**
     * Stores the raw value in m_currency_format. Both the fallback and the live update use pattern
     * 0 of the number format context, the same slot setNumber_format writes. Whichever of the two
     * setters runs last sets that live pattern.
     */
    public void setCurrency_format(String sValue) throws PortalException {
        loadBasicAttrs();
        setCurrency_formatValue(sValue);
        saveBasicAttrs();

        if (StringTools.isEmpty(sValue)) {
            // fall back to the locale's default values
            iContext context = getDefaultValues();
            if (context == null)
                return;
            sValue = context.getNumberFormatContext().getPattern(0);
            if (StringTools.isEmpty(sValue))
                return;
        }
        iContext i18n = getI18NContext();
        if (i18n != null)
            i18n.getNumberFormatContext().setPattern(0, sValue);
    }


    public String getCurrency_formatValue() {
        return m_currency_format;
    }

    public void setCurrency_formatValue(String sValue) {
        m_currency_format = sValue;
    }


    /**
     * Looks the storage service up through the default meta context on every call, and caches
     * nothing between loads and saves.
     */
    protected static IDBOStorageService getDBOStorageService() {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
    }

    /**
     * Returns null when acquireContext yields no context. The format setters check for that null
     * before using the result.
     */
    protected iContext getI18NContext() throws PortalException {
        com.talrero.portal.bizPolicy.IContext context =
            com.talrero.portal.bizPolicy.impl.ContextFactory.acquireContext(true);
        return (context != null) ? context.getiContext() : null;
    }

    /**
     * Builds a fresh iContext from the cached m_locale without loading. The setters that call it
     * have already loaded, so they see the stored locale.
     */
    protected iContext getDefaultValues() throws PortalException {
        return new iContext(m_locale);
    }


    //
    // Extended Info Load/Save
    //
    private transient boolean m_hasXInfo = false;
    /**
     * The flag checked below is transient, so it is false again after deserialization and the next
     * access reloads. Once set, the early return skips storage until invalidate clears it, unless
     * the loadAll field is true.
     */
    protected void loadBasicAttrs() throws MetaException {
        if (m_hasXInfo && loadAll == false)
            return;

        IDBOStorageService dboStorageService = getDBOStorageService();
        // Asks the storage service to fill this object's fields for the 26 listed names, in the
        // same order as ALL_PROPS. The boolean result says whether anything was loaded.
        boolean loaded = dboStorageService.loadExtendedInfo(this,
                new String[]{
                    PROPERTY_MIDDLE_NAME,
                    PROPERTY_USER_TITLE,
                    PROPERTY_NAME_SUFFIX,
                    PROPERTY_LOCALE,
                    PROPERTY_COUNTRY_REGION_ID,
                    PROPERTY_ADDRESS1,
                    PROPERTY_ADDRESS2,
                    PROPERTY_CITY,
                    PROPERTY_ADDRESS_STATE,
                    PROPERTY_POSTAL_CODE,
                    PROPERTY_ADDRESS_CUSTOM,
                    PROPERTY_PHONE1_AREACODE,
                    PROPERTY_PHONE1,
                    PROPERTY_PHONE1_EXTENSION,
                    PROPERTY_PHONE1_COUNTRY_CODE,
                    PROPERTY_DATE_FORMAT,
                    PROPERTY_TIME_FORMAT,
                    PROPERTY_TIME_ZONE,
                    PROPERTY_NUMBER_FORMAT,
                    PROPERTY_CURRENCY_FORMAT,
                    PROPERTY_RECENTFAILEDLOGININFO,
                    PROPERTY_DISABLEDUNTIL,
                    PROPERTY_PHOTOURI,
                    PROPERTY_ANDROID_SUBSCRIPTION,
                    PROPERTY_IOS_SUBSCRIPTION,
                    PROPERTY_TOTP_SECRET
            });
        // Only a false result runs setDefaults. In this class setDefaults is empty, so the fields
        // keep their initial defaults.
        if (loaded == false)
        {
            // chance to assign default values
            setDefaults();
        }
        // Set even when nothing was loaded, so an empty result is not retried on the next access.
        m_hasXInfo = true;
    }

    /**
     * Writes all 26 listed fields in one call, whichever one the caller changed, so the other
     * fields must hold loaded values beforehand. This method does not change m_hasXInfo.
     */
    protected void saveBasicAttrs() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this,
                    new String[]{
                            PROPERTY_MIDDLE_NAME,
                            PROPERTY_USER_TITLE,
                            PROPERTY_NAME_SUFFIX,
                            PROPERTY_LOCALE,
                            PROPERTY_COUNTRY_REGION_ID,
                            PROPERTY_ADDRESS1,
                            PROPERTY_ADDRESS2,
                            PROPERTY_CITY,
                            PROPERTY_ADDRESS_STATE,
                            PROPERTY_POSTAL_CODE,
                            PROPERTY_ADDRESS_CUSTOM,
                            PROPERTY_PHONE1_AREACODE,
                            PROPERTY_PHONE1,
                            PROPERTY_PHONE1_EXTENSION,
                            PROPERTY_PHONE1_COUNTRY_CODE,
                            PROPERTY_DATE_FORMAT,
                            PROPERTY_TIME_FORMAT,
                            PROPERTY_TIME_ZONE,
                            PROPERTY_NUMBER_FORMAT,
                            PROPERTY_CURRENCY_FORMAT,
                            PROPERTY_RECENTFAILEDLOGININFO,
                            PROPERTY_DISABLEDUNTIL,
                            PROPERTY_PHOTOURI,
                            PROPERTY_ANDROID_SUBSCRIPTION,
                            PROPERTY_IOS_SUBSCRIPTION,
                            PROPERTY_TOTP_SECRET
                    });
            // Reached only when saveExtendedInfo returns normally. A failing save leaves the form
            // unmarked and its exception propagates.
            setModified();
        }
        finally {
            // Runs in finally, so the thing service refreshes this thing id after a failed save as
            // well as a successful one. The refresh happens before any save exception leaves the
            // method.
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }

    /**
     * Clearing the flag makes the next getter or setter read storage again instead of using the
     * cached fields.
     */
    @Override
    protected void invalidate() {
        super.invalidate();
        m_hasXInfo = false;
    }

    /**
     * The superclass load runs first. If m_hasXInfo is already set and loadAll is false, this
     * class's part returns without reading storage.
     */
    @Override
    public void loadExtendedInfo() throws MetaException {
        super.loadExtendedInfo();
        loadBasicAttrs();
    }

    /**
     * The superclass save runs first. This class's full property list is then written
     * unconditionally, and the thing is refreshed.
     */
    @Override
    public void saveExtendedInfo() throws MetaException {
        super.saveExtendedInfo();
        saveBasicAttrs();
    }



}
