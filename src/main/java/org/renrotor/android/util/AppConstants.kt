/*
 * Holds the constants shared across the app: SharedPreferences key names, notification payload
 * field names, permission and settings request codes, numeric status codes, string ids grouped
 * under REVERSE_BRIDGE, and keystore and cipher settings. The string values themselves are what
 * gets stored or exchanged. Changing one therefore strands data saved under the old value and
 * breaks any peer that expects it.
 */
package org.renrotor.android.util

/**
 * This is the name under which Android registers its keystore provider.
 */
const val ANDROID_KEY_STORE = "AndroidKeyStore"
const val APPOINTMENT_NOTIFICATION_CONTACT_DATA = "aptContactDAT"
const val APPOINTMENT_NOTIFICATION_IS_ONLINE = "onlineVisit"
const val APPOINTMENT_NOTIFICATION_LATITUDE_DATA = "latitude"
const val APPOINTMENT_NOTIFICATION_LOCATION_ID = "aptLocId"
const val APPOINTMENT_NOTIFICATION_LONGITUDE_DATA = "longitude"
/**
 * The app-down codes are 0 for upgrade, 1 for mobile web and 2 for server error; APP_DOWN_UPGRADE
 * is declared further down.
 */
const val APP_DOWN_MOBILE_WEB = 1
const val APP_DOWN_SERVER_ERROR = 2

//App Down Tag
const val APP_DOWN_TAG = "app_down_tag"

// App Down Codes
const val APP_DOWN_UPGRADE = 0
const val BIOMETRIC_SETTINGS_DISABLED = " disabled"
const val BIOMETRIC_SETTINGS_DISABLED_TEXT = "Biometric is disabled on your device"
const val BIOMETRIC_SETTINGS_DISPLAY_TEXT = "Biometric log in"
const val DISCONNECT_TIMEOUT = 480000L // 8 minutes
/**
 * This is an empty JSON object, for action data that carries no fields.
 */
const val EMPTY_ACTION_DATA = "{}"
const val EXTRA_PATIENT_DATA = "selected_patient_data"
const val FENCE_KEY = "FENCE_KEY"

// Google Cloud Messaging Id
const val GCM_ID = "google.message_id"
/**
 * This is 30 hours: 30 × 60 × 60 × 1000 = 108,000,000 ms, and the 30L makes the whole product a
 * Long.
 */
const val GEOFENCE_EXPIRATION_IN_MILLISECONDS = 30L * 60 * 60 * 1000
const val GEOFENCE_RADIUS_IN_METERS = 150.0f
const val HOME_PAGE_LEVEL = 0

// MISC CODES
const val LOCATION_DISABLED = 0
/**
 * The location status codes run from 0 to 3: disabled, settings required, permissions required and
 * found; LOCATION_DISABLED is declared above.
 */
const val LOCATION_FOUND = 3
const val LOCATION_PERMISSIONS_REQUIRED = 2
const val LOCATION_SETTINGS_REQUIRED = 1
const val LOGIN_LINK = "login"
const val LOG_ANALYTICS = "18"
const val MESSAGE_TYPE = "messageType"
const val RENROTOR_ALIAS = "Renrotor@DEWIL"
const val NOTIFICATION_ALERT_ID = "alertId"
const val NOTIFICATION_ALERT_MESSAGE = "alertMessage"
const val NOTIFICATION_ALERT_TITLE = "alertTitle"
const val NOTIFICATION_CHANNEL = "Renrotor"
const val NOTIFICATION_CHANNEL_NAME = "channelName"
const val NOTIFICATION_DATA = "NotificationData"
const val NOTIFICATION_PATIENT_ID = "patientId"
const val NOTIFICATION_PATIENT_NAME = "patientName"
const val PREF_KEY_BIOMETRIC_ENABLED = "PREF_KEY_BIOMETRIC_ENABLED"
const val PREF_KEY_BIOMETRIC_ENROLL_DLG_SHOWN = "PREF_KEY_BIOMETRIC_ENROLL_DLG_SHOWN"
const val PREF_KEY_CORRELATION_ID = "PREF_KEY_CORRELATION_ID"
const val PREF_KEY_ENABLE_BIOMETRIC_DLG_SHOWN = "PREF_KEY_ENABLE_BIOMETRIC_DLG_SHOWN"
/**
 * The stored key string is PREF_KEY_ENCRYPT_DATA, not the constant's name, so editing the value
 * would lose data already saved under it.
 */
const val PREF_KEY_ENCRYPTED_DATA = "PREF_KEY_ENCRYPT_DATA"

//Biometric Preferences
const val PREF_KEY_ENCRYPTED_IV_DATA = "PREF_KEY_ENCRYPTED_IV_DATA"

// Preferences Keys
const val PREF_KEY_GCM_ID = "PREF_KEY_GCM_ID"
const val PREF_KEY_GEO_FENCE_DATE = "PREF_KEY_GEO_FENCE_DATE"
const val PREF_KEY_GEO_FENCE_DISMISS_DATE = "PREF_KEY_GEO_FENCE_DISMISS_DATE"
const val PREF_KEY_INSTANCE_TOKEN = "PREF_KEY_INSTANCE_TOKEN"
const val PREF_KEY_MED_SHELF_ALERT_IDS = "PREF_KEY_MED_SHELF_ALERT_IDS"
const val PREF_KEY_MESSAGE_TYPE = "PREF_KEY_MESSAGE_TYPE"
const val PREF_KEY_PUSH_NOTIFICATION_DATA = "PREF_KEY_PUSH_NOTIFICATION_DATA"
const val PREF_KEY_RELATIONSHIP_ID = "PREF_KEY_RELATIONSHIP_ID"

//Language
const val PREF_KEY_SAVE_LANGUAGE_ID = "PREF_KEY_SAVE_LANGUAGE_ID"

//SSO Token
const val PREF_KEY_SSO_TOKEN = "PREF_KEY_SSO_TOKEN"
const val PREF_KEY_URL = "PREF_KEY_URL"
const val PREF_KEY_USERNAME = "PREF_KEY_USERNAME"
const val PREF_KEY_USER_HASH = "PREF_KEY_USER_HASH"

// App
const val PREF_KEY_WEB_APP_DOWN = "PREF_KEY_WEB_APP_DOWN"

// Preferences name
const val PREF_NAME = "renrotor_pref"
const val REQUEST_AUDIO_PERMISSIONS = 11
const val REQUEST_BLUETOOTH_PERMISSIONS = 12
const val REQUEST_CAMERA_PERMISSIONS = 10

/**
 * Request codes are how onActivityResult and onRequestPermissionsResult tell requests apart, so
 * codes used by the same screen must differ.
 */
const val REQUEST_LOCATION_PERMISSIONS = 2

// Request codes
const val REQUEST_LOCATION_SETTINGS = 5
const val REQUEST_NOTIFICATION_PERMISSIONS = 9
const val REQUEST_STORAGE_PERMISSIONS = 8
/**
 * This shares the value 8 with REQUEST_STORAGE_PERMISSIONS, so a result arriving with code 8
 * matches both constants.
 */
const val REQUEST_WRITE_PERMISSIONS = 8
const val RESET_PASSWORD_LINK = "forgot-password"
/**
 * The reverse-bridge ids are numeric strings, not Ints, and are not contiguous; they must be
 * compared as strings.
 */
const val REVERSE_BRIDGE_ANDROID_VERSION = "23"
const val REVERSE_BRIDGE_APP_BACKGROUND_STATUS = "14"
const val REVERSE_BRIDGE_CONTENT = "7"
const val REVERSE_BRIDGE_DRIVING_STATUS = "17"
const val REVERSE_BRIDGE_KEYPAD_OPEN = "15"
const val REVERSE_BRIDGE_LOCATION = "6"
const val REVERSE_BRIDGE_LOGOUT_ID = "1"
const val REVERSE_BRIDGE_NATIVE_LANGUAGE = "24"
const val REVERSE_BRIDGE_NOTIFICATION = "5"
const val REVERSE_BRIDGE_PERMISSION_PRIMING = "12"
const val REVERSE_BRIDGE_PERMISSION_STATUS = "13"
const val REVERSE_BRIDGE_REGISTER_DEVICE_ID = "2"
const val REVERSE_BRIDGE_SECA_SCALE_WEIGHT_STATUS = "22"

const val SIGNUP_LINK = "signup"
/**
 * This is a standard JCA transformation: AES in GCM mode without padding, which needs a fresh IV
 * for every encryption under the same key.
 */
const val TRANSFORMATION = "AES/GCM/NoPadding"
const val UNREAD_MESSAGES_INTENT = "unread_messages_intent"
const val WEBVIEW_BRIDGE = "mobile"
const val WEB_LOAD_URL = "webLoadUrl"
