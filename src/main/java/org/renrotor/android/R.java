package org.renrotor.android;

public final class R {
    private R() {
    }
    public static final class anim {
        private anim() {
        }
        public static int push_left_in=0x7f01002c;
        public static int push_left_out=0x7f01002d;
    }
    public static final class color {
        private color() {
        }
        public static int accent=0x7f060019;
        public static int availableProviderColor=0x7f06001e;
        public static int black=0x7f060024;
        public static int buttonBluePressed=0x7f06002b;
        public static int buttonWhitePressed=0x7f06002c;
        public static int colorAccent=0x7f060035;
        public static int colorApple=0x7f060036;
        public static int colorBackgroundGrey=0x7f060037;
        public static int colorBlue=0x7f060038;
        public static int colorBlueNew=0x7f060039;
        public static int colorCantelope=0x7f06003a;
        public static int colorCoolDarkGrey=0x7f06003b;
        public static int colorDarkGrey1=0x7f06003c;
        public static int colorDarkGrey2=0x7f06003d;
        public static int colorDarkGrey3=0x7f06003e;
        public static int colorDarkGrey5=0x7f06003f;
        public static int colorDarkGrey6=0x7f060040;
        public static int colorDividerGray=0x7f060041;
        public static int colorGreen=0x7f060042;
        public static int colorGrey=0x7f060043;
        public static int colorJade=0x7f060044;
        public static int colorLime=0x7f060045;
        public static int colorMango=0x7f060046;
        public static int colorMediumGrey=0x7f060047;
        public static int colorMediumGrey2=0x7f060048;
        public static int colorMustard=0x7f060049;
        public static int colorRenrotorBlue=0x7f06004a;
        public static int colorRenrotorGreen=0x7f06004b;
        public static int colorRenrotorNavy=0x7f06004c;
        public static int colorRenrotorOcean=0x7f06004d;
        public static int colorRenrotorRed=0x7f06004e;
        public static int colorOcean=0x7f06004f;
        public static int colorOrange=0x7f060050;
        public static int colorOrchid=0x7f060051;
        public static int colorPlum=0x7f060052;
        public static int colorSplashScreenBlue=0x7f060053;
        public static int colorTransparent=0x7f060054;
        public static int colorWhite=0x7f060055;
        public static int color_chat__other_header=0x7f060056;
        public static int color_chat__self_header=0x7f060057;
        public static int color_chat_other_bg=0x7f060058;
        public static int color_chat_self_bg=0x7f060059;
        public static int dialog_cancel_btn=0x7f06008b;
        public static int dialog_status=0x7f06008c;
        public static int dialog_subtitle=0x7f06008d;
        public static int dialog_title=0x7f06008e;
        public static int grey2=0x7f060097;
        public static int grey4=0x7f060098;
        public static int iris=0x7f06009b;
        public static int iron=0x7f06009c;
        public static int white=0x7f060346;
    }
    public static final class dimen {
        private dimen() {
        }
        public static int too_many_attempts_desc_margin=0x7f07032b;
        public static int too_many_attempts_desc_size=0x7f07032c;
        public static int too_many_attempts_line_spacing=0x7f07032d;
        public static int too_many_attempts_spacing=0x7f07032e;
        public static int too_many_attempts_title_size=0x7f07032f;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int bg_bottom_sheet=0x7f080079;
        public static int button_green=0x7f080082;
        public static int button_green_no_outline=0x7f080083;
        public static int button_iris=0x7f080084;
        public static int button_text_white=0x7f080085;
        public static int button_white=0x7f080086;
        public static int dotted=0x7f0800a1;
        public static int ic_arrow_right_white=0x7f0800a7;
        public static int ic_arrow_white=0x7f0800a8;
        public static int ic_close=0x7f0800b1;
        public static int ic_icon_nearby=0x7f0800b2;
        public static int ic_loop_of_care_cropped=0x7f0800b4;
        public static int ic_material_camera=0x7f0800b8;
        public static int ic_material_folder=0x7f0800b9;
        public static int ic_material_location=0x7f0800ba;
        public static int ic_material_mic=0x7f0800bb;
        public static int ic_renrotor_logo_white=0x7f0800c0;
        public static int ic_renrotor_round_icon=0x7f0800c1;
        public static int ic_photos_and_videos=0x7f0800c2;
        public static int ic_toggle_on=0x7f0800c4;
        public static int icon_material_settings=0x7f0800c6;
        public static int renrotor_icon=0x7f080108;
        public static int renrotor_icon_notification=0x7f080109;
        public static int notifications_icon=0x7f080116;
        public static int round_logo_green=0x7f08011c;
        public static int splash_screen=0x7f08011d;
    }
    public static final class id {
        private id() {
        }
        public static int app_down_body=0x7f090052;
        public static int app_down_btn=0x7f090053;
        public static int app_down_logo=0x7f090054;
        public static int app_down_title=0x7f090055;
        public static int app_not_found_arrow=0x7f090056;
        public static int app_not_found_text=0x7f090057;
        public static int app_supergraphic=0x7f090058;
        public static int biometric_enable_description=0x7f090065;
        public static int biometric_enable_subtitle=0x7f090066;
        public static int biometric_enable_title=0x7f090067;
        public static int biometric_error_content=0x7f090068;
        public static int biometric_error_desc=0x7f090069;
        public static int biometric_error_title=0x7f09006a;
        public static int biometric_password_reset_description=0x7f09006b;
        public static int biometric_password_reset_title=0x7f09006c;
        public static int btn_cancel=0x7f090073;
        public static int btn_ok=0x7f090074;
        public static int btn_settings=0x7f090075;
        public static int button_close=0x7f090077;
        public static int button_close_enable=0x7f090078;
        public static int button_close_error=0x7f090079;
        public static int button_close_pw_reset=0x7f09007a;
        public static int connectivity_text=0x7f090093;
        public static int enable_audio_image=0x7f0900ca;
        public static int enable_cancel_btn=0x7f0900cb;
        public static int enable_dialog_description=0x7f0900cc;
        public static int enable_dialog_title=0x7f0900cd;
        public static int enable_location_image=0x7f0900ce;
        public static int enable_ok_btn=0x7f0900cf;
        public static int enable_settings_btn=0x7f0900d0;
        public static int enable_step1=0x7f0900d1;
        public static int enable_step1_image=0x7f0900d2;
        public static int enable_step2=0x7f0900d3;
        public static int enable_step3=0x7f0900d4;
        public static int enable_step4=0x7f0900d5;
        public static int enable_turn_on_image=0x7f0900d6;
        public static int fingerprint_settings_description=0x7f0900e7;
        public static int fingerprint_settings_login=0x7f0900e8;
        public static int fingerprint_settings_sub_description=0x7f0900e9;
        public static int fingerprint_toolbar=0x7f0900eb;
        public static int fp_settings_layout=0x7f0900f5;
        public static int fullscreen_view=0x7f0900f9;
        public static int html_toolbar=0x7f09010a;
        public static int html_view=0x7f09010b;
        public static int loading_renrotor_icon=0x7f09012a;
        public static int logout_dialog_description=0x7f09012b;
        public static int no_btn=0x7f090174;
        public static int no_internet_body=0x7f090175;
        public static int no_internet_btn=0x7f090176;
        public static int no_internet_logo=0x7f090177;
        public static int no_internet_title=0x7f090178;
        public static int webViewContainer=0x7f090238;
        public static int webViewPrimary=0x7f090239;
        public static int webViewSecondary=0x7f09023a;
        public static int webview_frame=0x7f09023b;
        public static int yes_btn=0x7f090246;
    }
    public static final class layout {
        private layout() {
        }
        public static int activity_app_down=0x7f0c001c;
        public static int activity_biometric_settings=0x7f0c001d;
        public static int activity_main=0x7f0c001e;
        public static int activity_no_internet=0x7f0c001f;
        public static int activity_web_view=0x7f0c0020;
        public static int app_not_found_dialog=0x7f0c0021;
        public static int biometric_auth_error_dialog=0x7f0c0022;
        public static int biometric_enable_dialog=0x7f0c0023;
        public static int biometric_password_reset_dialog=0x7f0c0024;
        public static int enable_audio_dialog=0x7f0c0035;
        public static int enable_bluetooth_dialog=0x7f0c0036;
        public static int enable_camera_dialog=0x7f0c0037;
        public static int enable_permission_dialog=0x7f0c0038;
        public static int enable_photos_videos_dialog=0x7f0c0039;
        public static int enable_storage_dialog=0x7f0c003a;
        public static int html_veiwer=0x7f0c003c;
        public static int logout_dialog=0x7f0c003f;
        public static int notification_enable_dialog=0x7f0c0076;
    }
    public static final class string {
        private string() {
        }
        public static int app_error_body=0x7f10001c;
        public static int app_error_btn=0x7f10001d;
        public static int app_error_title=0x7f10001e;
        public static int app_maintenance_body=0x7f10001f;
        public static int app_maintenance_btn=0x7f100020;
        public static int app_maintenance_title=0x7f100021;
        public static int app_name=0x7f100022;
        public static int app_not_found=0x7f100023;
        public static int app_not_found_desc=0x7f100024;
        public static int app_update_body=0x7f100025;
        public static int app_update_btn=0x7f100026;
        public static int app_update_title=0x7f100027;
        public static int arrow_icon=0x7f100029;
        public static int attachment_dialog_body=0x7f10002a;
        public static int attachment_download_failure_dialog_body=0x7f10002b;
        public static int audio_icon=0x7f10002c;
        public static int biometric_description=0x7f10002d;
        public static int biometric_enable_description=0x7f10002e;
        public static int biometric_enable_subtitle=0x7f10002f;
        public static int biometric_enable_title=0x7f100030;
        public static int biometric_enroll_login=0x7f100031;
        public static int biometric_error_content=0x7f100032;
        public static int biometric_error_description=0x7f100033;
        public static int biometric_password_reset_description=0x7f100034;
        public static int biometric_password_reset_title=0x7f100035;
        public static int biometric_settings_too_many_attempts_error_desc=0x7f100036;
        public static int biometric_subtitle=0x7f100037;
        public static int biometric_too_many_attempts=0x7f100038;
        public static int biometric_username_mismatch=0x7f100039;
        public static int bluetooth_permission_desc=0x7f10003a;
        public static int bluetooth_permission_title=0x7f10003b;
        public static int camera_icon=0x7f100049;
        public static int camera_permissions_description=0x7f10004a;
        public static int camera_permissions_title=0x7f10004b;
        public static int cancel=0x7f10004c;
        public static int com_google_firebase_crashlytics_mapping_file_id=0x7f100051;
        public static int default_notification_channel_id=0x7f100066;
        public static int default_web_client_id=0x7f100067;
        public static int download_error=0x7f100068;
        public static int downloading_file=0x7f100069;
        public static int email_address=0x7f10006a;
        public static int enable_appointment_location=0x7f10006b;
        public static int enable_aqi_location=0x7f10006c;
        public static int enable_location_dialog_description=0x7f10006d;
        public static int enable_location_dialog_title=0x7f10006e;
        public static int enable_pharmacy_location=0x7f10006f;
        public static int enable_providers_location=0x7f100070;
        public static int enable_services_location=0x7f100071;
        public static int fax_number=0x7f100077;
        public static int file_selector=0x7f100079;
        public static int find_camera=0x7f10007a;
        public static int find_location3=0x7f10007b;
        public static int find_microphone=0x7f10007c;
        public static int find_nearby_devices=0x7f10007d;
        public static int find_photos_and_videos=0x7f10007e;
        public static int find_storage=0x7f10007f;
        public static int fingerprint_renrotor=0x7f100086;
        public static int fingerprint_renrotor_desc=0x7f100087;
        public static int fingerprint_settings_description=0x7f100089;
        public static int fingerprint_settings_login=0x7f10008a;
        public static int fingerprint_settings_sub_description=0x7f10008b;
        public static int fingerprint_settings_title=0x7f10008c;
        public static int firebase_database_url=0x7f10008d;
        public static int font_family_medium=0x7f10008e;
        public static int font_family_regular=0x7f10008f;
        public static int font_family_roboto_bold=0x7f100090;
        public static int font_family_roboto_medium=0x7f100091;
        public static int font_family_roboto_regular=0x7f100092;
        public static int font_montserrat_bold=0x7f100093;
        public static int font_montserrat_medium=0x7f100094;
        public static int font_montserrat_regular=0x7f100095;
        public static int font_montserrat_semiBold=0x7f100096;
        public static int font_toolbar=0x7f100097;
        public static int gcm_defaultSenderId=0x7f100098;
        public static int geofence_notification_channel_id=0x7f10009d;
        public static int geofence_req_code_notification=0x7f10009e;
        public static int google_api_key=0x7f10009f;
        public static int google_app_id=0x7f1000a0;
        public static int google_crash_reporting_api_key=0x7f1000a1;
        public static int google_storage_bucket=0x7f1000a2;
        public static int location_icon=0x7f1000a6;
        public static int log_in=0x7f1000a7;
        public static int logout=0x7f1000a8;
        public static int logout_dialog_body=0x7f1000a9;
        public static int medicine_reminder_description=0x7f1000d0;
        public static int medicine_reminder_patient_proxy_description=0x7f1000d1;
        public static int medicine_reminder_title=0x7f1000d2;
        public static int microphone_permissions_description=0x7f1000d3;
        public static int microphone_permissions_title=0x7f1000d4;
        public static int nearby_icon=0x7f100113;
        public static int renrotor_icon=0x7f100114;
        public static int renrotor_icon_super_graphic=0x7f100115;
        public static int no=0x7f100116;
        public static int no_connection=0x7f100117;
        public static int no_dial_app_installed=0x7f100118;
        public static int no_internet_btn=0x7f100119;
        public static int no_internet_description=0x7f10011a;
        public static int no_internet_title=0x7f10011b;
        public static int no_mail_app_installed=0x7f10011c;
        public static int no_messaging_app_installed=0x7f10011d;
        public static int notification_enable_description=0x7f10011e;
        public static int notification_enable_title=0x7f10011f;
        public static int notification_icon=0x7f100120;
        public static int ok=0x7f100121;
        public static int open_notifications=0x7f100122;
        public static int open_permissions=0x7f100123;
        public static int open_settings=0x7f100124;
        public static int open_settings_btn=0x7f100125;
        public static int photo_video_icon=0x7f10012b;
        public static int photos_videos_permissions_description=0x7f10012c;
        public static int photos_videos_permissions_title=0x7f10012d;
        public static int project_id=0x7f100130;
        public static int remove=0x7f100131;
        public static int req_code_notification=0x7f100132;
        public static int settings=0x7f100137;
        public static int settings_icon=0x7f100138;
        public static int storage_icon=0x7f10013c;
        public static int storage_permissions_description=0x7f10013d;
        public static int storage_permissions_title=0x7f10013e;
        public static int title_activity_fingerprint_settings=0x7f10013f;
        public static int toggle_on=0x7f100140;
        public static int turn_all_notification_on=0x7f100141;
        public static int turn_camera_on=0x7f100142;
        public static int turn_location_on=0x7f100143;
        public static int turn_microphone_on=0x7f100144;
        public static int turn_nearby_on=0x7f100145;
        public static int turn_photos_videos_on=0x7f100146;
        public static int turn_storage_on=0x7f100147;
        public static int yes=0x7f100148;
    }
    public static final class style {
        private style() {
        }
        public static int AlertDialog=0x7f110000;
        public static int AppTheme=0x7f11000c;
        public static int AppTheme_Dark=0x7f11000d;
        public static int AppTheme_Dark_Main=0x7f11000e;
        public static int BaseBottomSheetDialog=0x7f11012a;
        public static int BottomSheet=0x7f11012b;
        public static int BottomSheetDialogTheme=0x7f11012c;
        public static int ColoredButton=0x7f110130;
        public static int DialogCorners=0x7f110131;
        public static int HorizontalProgressBar=0x7f110132;
        public static int MaterialAlertDialog_rounded=0x7f110147;
        public static int MyEditText=0x7f110148;
        public static int SwitchCompat=0x7f1101a6;
        public static int TabLayoutTextStyle=0x7f1101a7;
        public static int TextLabel=0x7f110220;
        public static int TextLabelDialog=0x7f110221;
        public static int Theme_App_Starting=0x7f110222;
    }
    public static final class xml {
        private xml() {
        }
        public static int provider_paths=0x7f130000;
    }
}
