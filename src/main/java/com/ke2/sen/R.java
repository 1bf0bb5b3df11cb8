package com.ke2.sen;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int brand_primary = 2131034150;
        public static int brand_accent = 2131034149;
        public static int brand_secondary = 2131034151;

        public static int surface = 2131034874;
        public static int on_surface = 2131034848;

        public static int primary_text = 2131034857;
        public static int secondary_text = 2131034865;
        public static int black = 2131034147;
        public static int white = 2131034883;

        // Status colors
        public static int status_normal = 2131034871;
        public static int status_warning = 2131034873;
        public static int status_error = 2131034870;
        public static int status_unknown = 2131034872;

        public static int card_background = 2131034160;
        public static int nested_card_background = 2131034845;
        public static int background = 2131034142;
        public static int chart_background = 2131034165;

        public static int divider = 2131034208;
        public static int gray_50 = 2131034216;
        public static int gray_100 = 2131034213;
        public static int gray_200 = 2131034214;
        public static int gray_400 = 2131034215;
        public static int gray_600 = 2131034217;
        public static int gray_800 = 2131034218;
        public static int gray_900 = 2131034219;

        public static int primary = 2131034850;
        public static int primary_dark = 2131034851;
        public static int primary_light = 2131034854;
        public static int accent = 2131034137;
        public static int blue_500 = 2131034148;
        public static int orange_500 = 2131034849;
        public static int purple_700 = 2131034862;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int sensor_fill = 2131165416;
        public static int thermometer = 2131165419;
        public static int humidity = 2131165330;
        public static int battery_0 = 2131165306;
        public static int battery_25 = 2131165308;
        public static int battery_50 = 2131165309;
        public static int battery_75 = 2131165310;
        public static int battery_100 = 2131165307;
        public static int cpu = 2131165322;
        public static int cellularbars = 2131165319;
        public static int checkmark_circle_fill = 2131165320;
        public static int exclamationmark_triangle_fill = 2131165329;
        public static int arrow_clockwise = 2131165303;
        public static int tag = 2131165417;
        public static int clock = 2131165321;
        public static int error_border = 2131165328;
        public static int ic_launcher_background = 2131165335;
        public static int ic_launcher_foreground = 2131165336;
    }

    public static final class id {
        private id() {
        }

        public static int temperatureUnit = 2131231249;
        public static int temperatureTextView = 2131231248;
        public static int humidityUnit = 2131230971;
        public static int humidityTextView = 2131230970;
        public static int statusIconImageView = 2131231220;
        public static int statusTextView = 2131231221;
        public static int batteryIconImageView = 2131230815;
        public static int batteryTextView = 2131230816;
        public static int warningIconImageView = 2131231303;
        public static int alarmTextView = 2131230792;
        public static int alarmsLegendContainer = 2131230793;
        public static int rssiIconImageView = 2131231134;
        public static int rssiTextView = 2131231135;
        public static int signalIconImageView = 2131231190;
        public static int temperatureChartView = 2131231247;
        public static int humidityChartView = 2131230969;
        public static int historyTextView = 2131230961;
        public static int capacityTextView = 2131230830;
        public static int editIconImageView = 2131230912;
        public static int deviceIconImageView = 2131230886;
        public static int sensorIconImageView = 2131231180;
        public static int settingKeyTextView = 2131231182;
        public static int settingValueTextView = 2131231183;
        public static int lastSeenTextView = 2131230996;
        public static int timestampTextView = 2131231268;
        public static int recordsTextView = 2131231124;
        public static int valueTextView = 2131231291;
        public static int connectionStatusTextView = 2131230857;
        public static int connectionProgressBar = 2131230856;
        public static int refreshButton = 2131231126;
        public static int highTempAlarmValue = 2131230960;
        public static int highHumidityAlarmValue = 2131230958;
        public static int lowTempAlarmValue = 2131231009;
        public static int lowHumidityAlarmValue = 2131231007;
        public static int highHumidityAlarmContainer = 2131230957;
        public static int highTempAlarmContainer = 2131230959;
        public static int lowHumidityAlarmContainer = 2131231006;
        public static int lowTempAlarmContainer = 2131231008;
        public static int editHumHigh = 2131230910;
        public static int editHumLow = 2131230911;
        public static int editTempHigh = 2131230913;
        public static int editTempLow = 2131230914;
        public static int switchHumidity = 2131231229;
        public static int switchTemp = 2131231230;
        public static int labelTempUnit = 2131230992;
        public static int labelTempUnit2 = 2131230993;
        public static int sensorsRecyclerView = 2131231181;
        public static int configRecyclerView = 2131230853;
        public static int statusContainer = 2131231219;
        public static int update_progress = 2131231289;
        public static int modelTextView = 2131231042;
        public static int action_refresh = 2131230787;
        public static int statusCard = 2131231218;
        public static int batteryCard = 2131230814;
        public static int item_sensor_card = 2131230987;
        public static int progress_container = 2131231119;
        public static int progress_text = 2131231121;
        public static int deviceHeaderCard = 2131230885;
        public static int temperatureCard = 2131231245;
        public static int temperatureChartCard = 2131231246;
        public static int humidityCard = 2131230967;
        public static int humidityChartCard = 2131230968;
        public static int swipeRefreshLayout = 2131231228;
        public static int chartTitle = 2131230840;
        public static int seekInterval = 2131231175;
        public static int labelIntervalValue = 2131230991;
        public static int seekTxPower = 2131231176;
        public static int labelTxPowerValue = 2131230994;
        public static int combinedInfoTextView = 2131230851;
        public static int hoursPicker = 2131230966;
        public static int minutesPicker = 2131231041;
        public static int secondsPicker = 2131231172;
        public static int otherIntervalTextView = 2131231096;
        public static int version_spinner = 2131231293;
        public static int version_loading_progress = 2131231292;

        public static int nameTextView = 2131231074;
        public static int authenticationSection = 2131230807;
        public static int passwordEditText = 2131231106;
        public static int passwordLabel = 2131231107;
        public static int connectButton = 2131230855;
        public static int infoGridView = 2131230982;
        public static int scanningProgress = 2131231140;
        public static int emptyView = 2131230921;
        public static int emptyImageView = 2131230918;
        public static int emptyTitleTextView = 2131230920;
        public static int emptyMessageTextView = 2131230919;
        public static int status_message = 2131231222;
        public static int appBar = 2131230803;
        public static int toolbar = 2131231273;
        public static int textView = 2131231257;
        public static int deviceNameTextView = 2131230887;
        public static int macAddressTextView = 2131231011;
        public static int macTextView = 2131231012;
        public static int searchEditText = 2131231147;
        public static int headerTextView = 2131230954;
        public static int sectionTitleTextView = 2131231174;
        public static int sectionDescriptionTextView = 2131231173;
        public static int detailsGroup = 2131230884;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_scan = 2131427358;
        public static int activity_device_details = 2131427356;
        public static int activity_main = 2131427357;
        public static int item_sensor = 2131427385;
        public static int item_section_header = 2131427384;
        public static int item_device_setting = 2131427382;
        public static int chart_container = 2131427359;
        public static int chart_humidity = 2131427360;
        public static int chart_temperature = 2131427361;

        public static int dialog_firmware_update = 2131427380;
        public static int dialog_alarm_editor = 2131427379;
        public static int dialog_advertising_editor = 2131427378;
        public static int dialog_timer_picker = 2131427381;
        public static int item_spinner_firmware_dropdown = 2131427386;
        public static int item_spinner_firmware_version = 2131427387;
        public static int item_historic_data_record = 2131427383;
    }

    public static final class menu {
        private menu() {
        }

        public static int menu_scan = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131755038;
        public static int temperature = 2131755273;
        public static int  humidity = 2131755101;
        public static int temperature_humidity = 2131755274;
        public static int battery = 2131755040;
        public static int  capacity = 2131755052;

        public static int cancel = 2131755051;
        public static int save = 2131755235;
        public static int update = 2131755278;
        public static int temperature_unit_changed_message = 2131755276;
        public static int  ok = 2131755220;
        public static int success = 2131755272;
        public static int enable_bluetooth = 2131755073;
        public static int bluetooth_not_supported = 2131755041;
        public static int bluetooth_permissions_rationale = 2131755043;
        public static int allow = 2131755036;
        public static int  deny = 2131755065;
        public static int bluetooth_permission_denied = 2131755042;
        public static int search_hint = 2131755236;
        public static int searching = 2131755239;
        public static int searching_for_sensors = 2131755240;

        public static int no_sensors_found = 2131755216;

        public static int no_sensors_message = 2131755217;
        public static int refresh = 2131755230;
        public static int refresh_icon_description = 2131755231;
        public static int edit_icon_description = 2131755072;
        public static int sensor_icon_description = 2131755255;
        public static int connect = 2131755059;
        public static int connecting = 2131755061;
        public static int device_info = 2131755067;

        public static int  status = 2131755263;

        public static int sensors = 2131755256;
        public static int loading_data = 2131755107;
        public static int signal_strength = 2131755262;
        public static int device_details = 2131755066;
        public static int connected = 2131755060;
        public static int not_connected = 2131755219;
        public static int connection_lost = 2131755062;
        public static int manually_disconnected = 2131755123;
        public static int disconnect = 2131755068;
        public static int status_normal = 2131755266;
        public static int status_abnormal = 2131755264;
        public static int alarms = 2131755035;
        public static int no_data_available = 2131755214;
        public static int  history = 2131755099;
        public static int load_complete_history = 2131755106;
        public static int view_charts = 2131755283;
        public static int temperature_unit_changed = 2131755275;

        public static int hours = 2131755100;
        public static int minutes = 2131755146;
        public static int seconds = 2131755243;
        public static int store_sampled_data_every = 2131755271;
        public static int read_fresh_data_every = 2131755228;
        public static int current_sampling_interval = 2131755063;
        public static int current_storage_interval = 2131755064;
        public static int invalid_interval = 2131755103;
        public static int sampling = 2131755232;
        public static int sampling_interval_message = 2131755233;
        public static int sampling_interval_updated = 2131755234;
        public static int storage_interval = 2131755267;
        public static int storage_interval_message = 2131755268;
        public static int storage_interval_too_low = 2131755269;
        public static int storage_interval_updated = 2131755270;
        public static int failed_to_update_interval = 2131755088;
        public static int failed_to_update_storage_interval = 2131755090;
        public static int disconnected = 2131755069;
        public static int must_be_connected = 2131755211;
        public static int mst03_not_supported = 2131755147;
        public static int mst03_not_supported_message = 2131755148;
        public static int password = 2131755221;
        public static int invalid_password_length = 2131755104;
        public static int changing_unit = 2131755054;
        public static int  records = 2131755229;

        public static int  celsius = 2131755053;
        public static int fahrenheit = 2131755085;
        public static int temperature_unit_changed_simple = 2131755277;
        public static int failed_to_change_unit = 2131755086;
        public static int failed_to_update_alarms = 2131755087;
        public static int error = 2131755074;
        public static int please_wait = 2131755227;

        public static int setting_alarms = 2131755257;
        public static int setting_name = 2131755258;
        public static int setting_temperature_unit = 2131755259;
        public static int update_device_name = 2131755279;
        public static int update_device_name_message = 2131755280;
        public static int updating_device_name = 2131755282;
        public static int name_updated = 2131755212;
        public static int name_updated_to = 2131755213;
        public static int failed_to_update_name = 2131755089;

        public static int section_broadcast = 2131755244;
        public static int section_broadcast_description = 2131755245;
        public static int section_data_charts = 2131755246;
        public static int section_data_records = 2131755247;
        public static int section_device = 2131755248;
        public static int section_device_description = 2131755249;
        public static int section_firmware = 2131755250;
        public static int section_firmware_description = 2131755251;
        public static int section_historic_data = 2131755252;
        public static int section_historical_data = 2131755253;

        public static int browse = 2131755050;
        public static int selected_file = 2131755254;
        public static int no_file_selected = 2131755215;
        public static int nordic_chip = 2131755218;
        public static int download_failed = 2131755070;
        public static int download_failed_message = 2131755071;
        public static int firmware_update = 2131755091;
        public static int firmware_update_complete = 2131755092;
        public static int firmware_update_complete_message = 2131755093;
        public static int firmware_update_failed = 2131755094;
        public static int firmware_update_failed_message = 2131755095;
        public static int firmware_update_instructions = 2131755096;
        public static int firmware_update_title = 2131755097;
        public static int update_firmware = 2131755281;

        public static int export_to_csv = 2131755081;
        public static int export_no_data = 2131755080;
        public static int export_failed = 2131755078;
        public static int export_failed_message = 2131755079;
        public static int export_access_error = 2131755077;
    }

    public static final class style {
        private style() {
        }

        public static int MetricCard = 2131820853;
        public static int MeasurementValue = 2131820851;
        public static int MetadataText = 2131820852;
        public static int FirmwareSpinner = 2131820829;
        public static int FirmwareSpinnerTextAppearance = 2131820830;
        public static int SensorCard = 2131820885;
        public static int StatusText = 2131820945;
        public static int StatusText_Normal = 2131820947;
        public static int StatusText_Warning = 2131820949;
        public static int StatusText_Error = 2131820946;
        public static int StatusText_Unknown = 2131820948;
        public static int AppTheme = 2131820553;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131951616;
    }
}
