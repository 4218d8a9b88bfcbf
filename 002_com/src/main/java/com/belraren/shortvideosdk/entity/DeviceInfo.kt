/*
 * Gathers device, display, hardware and app details from platform services, system files and the
 * Build constants, and changes a few screen settings. It is one stateless singleton except for the
 * cached CPU description, which is filled on the first successful read and reused after that. The
 * display-size helpers rely on each other: the scaled-inch methods divide the physical inch size
 * by the real pixel size and multiply by the pixel count passed in. Low-level helpers read /proc
 * and /sys files directly and return 0, null or empty values when a read or parse fails, rather
 * than throwing.
 */
package com.belraren.shortvideosdk.entity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.LocationManager
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.WindowManager
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Locale
import kotlin.math.sqrt

object DeviceInfo {
    /**
     * Log tag used by the encoder and CPU parsing methods. It is a var, so a caller can change the
     * tag those logs go under.
     */
    var tag = "DeviceUtils"
    /**
     * Captured once when the object initialises and never updated; readSdkInt returns the same
     * value by reading Build directly on each call.
     */
    val sdkInt: Int = Build.VERSION.SDK_INT
    var enabled = true
    @SuppressLint("NewApi")
    fun isEchoCancelerAvailable() : Boolean {
        
        return AcousticEchoCanceler.isAvailable()
    }
    @SuppressLint("NewApi")
    fun isGainControlAvailable() : Boolean {

        return AutomaticGainControl.isAvailable()
    }
    @SuppressLint("NewApi")
    fun isNoiseSuppressorAvailable() : Boolean {

        return NoiseSuppressor.isAvailable()
    }
    /**
     * Returns 2 when isTablet passes and 1 otherwise, so the result follows isTablet's dp
     * thresholds.
     */
    fun getDeviceClass( context:Context) : Int {
        val CLASS_PHONE = 1
        val CLASS_TABLET = 2
        return if (isTablet(context)) CLASS_TABLET else CLASS_PHONE
    }
    @SuppressLint("NewApi")
    fun getRealHeight(context: Activity):Int{//包含虚拟按键区域的全局高度
        var point = Point();
        var display = context.windowManager;
        display.defaultDisplay.getRealSize(point);
        return point.y;
    }
    fun keepScreenOn(activity: Activity){
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    /**
     * Writing system settings needs the permission to modify system settings, and the platform can
     * reject the write without it.
     */
    fun enableAutoBrightness(activity: Activity){
        Settings.System.putInt(activity.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
    }
    fun isGpsEnabled(context: Context?): Boolean {
        if(context==null)
            return false
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGPSProvider = locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
        return isGPSProvider
}
    /**
     * Orders the two screen sides so the result does not depend on rotation, then needs the long
     * side above 960dp and the short side above 720dp. For example, 1080x1920 at density 3 gives a
     * long side of 640dp and returns false; 1600x2560 at density 1.5 gives 1706dp and 1066dp and
     * returns true.
     */
    fun isTablet( context: Context) : Boolean {
        val minWidth: Int
        var small = context.resources.displayMetrics.widthPixels
        var large = context.resources.displayMetrics.heightPixels
        val density = context.resources.displayMetrics.density
        if (large < small) {
            val tmp = large
            large = small
            small = tmp
        }
        minWidth = (large / density).toInt()
        if (minWidth <= 960) {
            return false
        }
        return if ((small / density).toInt() <= 720) {
            false
        } else true
    }

    private var catPath = "/system/bin/cat"
    private var maxFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
    /**
     * Returns true below SDK 19. Otherwise only the one manufacturer checked here can return true:
     * by a model-name match, or when the model contains MI and any digit run in it is below 4.
     */
    fun isSoftwareEncoderRequired():Boolean {
        if(Build.VERSION.SDK_INT < 19) return true

        val model  = Build.MODEL
        val manufacturer = Build.MANUFACTURER;
        Log.d(tag, "MODEL:"+model);
        Log.d(tag, "MANUFACTURER:"+manufacturer);

        if("Xiaomi" == manufacturer){
            if(model.contains("Redmi") && !model.contains("Note")){
                Log.d(tag, "force using sf encoder")
                return true;
            }
            //Mi1~4为sf
            try {
                if(model.contains("MI")) {
                    // Turns every non-digit into a comma so that splitting leaves only digit runs
                    // and empty strings. Model digits 3 and 10 give tokens 3 and 10; 3 is below 4,
                    // so the method returns true.
                    var s = model.replace("[^0-9]".toRegex(), ",");
                    var sl = s.split(",");
                    for(ss in sl){
                        if(ss.isNotEmpty() && ss.toInt() < 4)
                            return true;
                    }
                }

            }catch (e:Exception){

            }

        }

        return false;
    }

    fun getPhoneNumber(context: Context):String{
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val number = tm.getLine1Number()
        return number ?: "";
    }

    @SuppressLint("NewApi")
    fun getRealWidth(context: Activity): Int {//如果部分手机存在虚拟按键,则加上获取到的应该是包含虚拟按键区域的长度
        var point = Point();
        var display = context.windowManager
        display.defaultDisplay.getRealSize(point);
        return point.x;
    }
    fun getMacAddress(context: Context): String ?{
        val manager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        return manager?.connectionInfo?.macAddress
    }
    fun getScaledHeightInches(context: Activity,pixel:Int):Double{
        // Inches per real pixel times the pixel count. A 2340px-tall screen at ydpi 400 is 5.85
        // inches, so 1170 pixels gives 2.925 inches.
        return getScreenHeightInches(context) / getRealHeight(context) * pixel
    }
    @SuppressLint("NewApi")
    fun getScreenHeightInches( context:Activity):Double{

        var point = Point()
        var display = context.windowManager
        display.defaultDisplay.getRealSize(point)
        var dm =  context.resources.getDisplayMetrics();
        return (point.y/dm.ydpi).toDouble()
    }
    @SuppressLint("NewApi")
    fun getScreenDiagonalInches(context: Activity):Double{

        var point = Point()
        var display = context.windowManager
        display.defaultDisplay.getRealSize(point)
        var dm =  context.resources.getDisplayMetrics();
        // Pythagoras on the width and height in inches, each found with its own axis dpi, because
        // xdpi and ydpi can differ.
        return sqrt(Math.pow((point.x/dm.xdpi).toDouble(), 2.0) + Math.pow((point.y/dm.ydpi).toDouble(), 2.0))

    }
    @SuppressLint("NewApi")
    fun getScreenWidthInches( context: Activity):Double{

        var point = Point()
        var display = context.windowManager
        display.defaultDisplay.getRealSize(point)
        var dm =  context.resources.getDisplayMetrics();
        return (point.x/dm.xdpi).toDouble()
    }
    fun getScaledWidthInches(context: Activity,pixel:Int):Double{
        return getScreenWidthInches(context) / getRealWidth(context) * pixel
    }
    fun dpToPx( context: Context,  dp: Int) :Int {

        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px. The other three converters round the same way.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun pxToDp( context: Context,  px: Int) :Int {

        return (px / context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun spToPx( context: Context,  sp: Float) :Int{

        // Uses scaledDensity, which includes the user's font scale, so the same sp can map to
        // different pixel counts on one device.
        return (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
    }

    fun pxToSp( context: Context,  px: Float) :Int{

        return (px / context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
    }
    fun setScreenBrightness( activity: Activity,  screenBrightness: Float) {
        // The attributes are read, changed and assigned back, because the window applies new
        // layout parameters only when they are set again. The value affects this window only, not
        // the system setting.
        val lp = activity.window.attributes
        lp.screenBrightness = screenBrightness
        activity.window.attributes = lp
    }


    // 0 - 1.0
    fun getScreenBrightness(activity: Activity): Float {
        var result = 0f
        try {
            // 当前系统亮度值(0-255)
            val value = Settings.System.getInt(
                    activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            // Maps the system 0–255 value to 0–1, so 128 gives about 0.502. When the setting is
            // missing, the method returns 0.
            result = value.toFloat() / 255
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        return result
    }
    /**
     * Returns false when the mode setting cannot be read, the same as manual mode.
     */
    fun isAutoBrightnessEnabled(activity: Activity): Boolean {
        var result = false
        try {
            if (Settings.System.getInt(activity.contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                result = true
            }
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        return result
    }
    fun disableAutoBrightness(activity: Activity){
        Settings.System.putInt(activity.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
    }
    /**
     * Only the absent and unknown SIM states count as no card; locked, not-ready and ready states
     * all return true.
     */
    fun hasSimCard( context: Context) :Boolean {
        var result = true
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = tm.simState
        when (simState) {
            TelephonyManager.SIM_STATE_ABSENT -> result = false // 没有SIM卡
            TelephonyManager.SIM_STATE_UNKNOWN -> result = false
        }
        return result
    }
    fun getTotalMemoryMb() : Long{
        var br:BufferedReader?=null;
        var fr:FileReader?=null;
        var mem = 0L;
        try {
            fr = FileReader("/proc/meminfo")
            br = BufferedReader(fr)
            // Only the first line is parsed. Removing spaces and lowercasing turns "MemTotal:
            // 3891204 kB" into "memtotal:3891204kb", and the digits between the label and "kb"
            // give 3891204 / 1024 = 3800 MB. If the file or line cannot be read, the method
            // returns 0.
            var memSta = br.readLine().replace(" ","").lowercase(Locale.getDefault())
            var memTotalStartIndex = memSta.indexOf("memtotal:")
            var memTotalEndIndex = memSta.indexOf("kb")
            if(memTotalStartIndex > -1 && memTotalEndIndex > -1)
                mem = memSta.substring(memTotalStartIndex + "memtotal:".length,memTotalEndIndex).toLong() / 1024;

            br.close()
        } catch (e:Exception) {

        }finally {
            try {
                br?.close()
            }catch (e:Exception){

            }
            try {
                fr?.close()
            }catch (e:Exception){

            }

        }

        return mem;
    }
    fun getTotalStorageMb(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        // blockCount is widened to Long by multiplying by the Long block size, so large partitions
        // do not overflow Int. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000
        // bytes, which is 3906 MB.
        val totalBlocks = stat.blockCount * blockSize
        return totalBlocks / 1024 / 1024
    }
    fun readCpuMaxFreq(): Int {
        var process: Process? = null
        try {
            // Runs cat as a child process on the first core's max-frequency file. The process is
            // destroyed in finally, and the method returns 0 if starting it, reading or parsing
            // fails.
            process = ProcessBuilder(catPath, maxFreqPath).start()
            val `in` = process.inputStream
            val re = ByteArray(256)
            val sb = StringBuilder()
            while (`in`.read(re) != -1) {
                sb.append(String(re))
            }
            `in`.close()

            // also strips the NUL bytes left from the unused part of the buffer
            return sb.toString().trim { it <= ' ' }.toInt()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            process?.destroy()
        }
        return 0
    }
    /**
     * The four tier values only have private setters and nothing in this object assigns them, so
     * they stay 1 to 4.
     */
    var tierLow = 1
        private set
    var tierMid = 2
        private set
    var tierHigh = 3
        private set
    var tierTop = 4
        private set

    /**
     * Non-null only after a CPU family or ARM version has been found. It joins the three slots, so
     * "ARM", 7 and "neon" give "ARM7neon", and an ARM CPU without neon gives "ARM7".
     */
    val cpuInfoString:String?
        get() {
            val cpuInfo = readCpuInfo()
            var result: String? = null
            if (cpuInfo != null && cpuInfo.size == 3 && cpuInfo[1] as Int != -1) {
                result = "" + cpuInfo[0] + cpuInfo[1] + cpuInfo[2]
            }
            return result
        }
    /**
     * Cache for the CPU description: slot 0 is the vendor, slot 1 the version or family number (-1
     * means not yet known), and slot 2 the extension.
     */
    private val cpuInfo = arrayOf<Any>("", -1, "")
    /**
     * Returns the shared cache array itself, not a copy, so a caller that changes it changes later
     * results. While slot 1 stays -1, every call reads the file again.
     */
    fun readCpuInfo(): Array<Any>? {

        if(cpuInfo[1] as Int != -1)
            return cpuInfo

        try {
            val `is` = FileInputStream("/proc/cpuinfo")
            val isr = InputStreamReader(`is`)
            val br = BufferedReader(isr)
            var text: String?
            try {
                do {
                    text = br.readLine()
                    Log.i(tag,text?:"null")
                    if (text == null)
                        break
                    // Lines that do not split into exactly one key and one non-empty value are
                    // skipped. A key with nothing after its colon loses its empty last part and is
                    // left with one element.
                    val array = text.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    if (array.size != 2)
                        continue

                    val key = array[0].trim { it <= ' ' }
                    val `val` = array[1].trim { it <= ' ' }
                    if (key == "Processor") {


                        Log.i(tag,"val:"+`val`)
                        // Collects the digits right after "ARMv", so "ARMv7 Processor rev 3" gives
                        // 7. The lines are handled in file order, so a later matching line
                        // overwrites the slots an earlier one set.
                        var n = `val`.indexOf("ARMv") + 4
                        var ns = ""
                        while(n < `val`.length){
                            if(`val`[n].toString().matches("\\d".toRegex()))
                                ns += `val`[n]
                            else
                                break
                            n++
                        }
                        Log.i(tag,"n:"+ns)

                        cpuInfo[0] = "ARM"
                        cpuInfo[1] = ns.toInt()

                    } else if (key.equals("Features", ignoreCase = true)) {
                        if (`val`.contains("neon"))
                            cpuInfo[2] = "neon"
                    } else if (key.equals("model name", ignoreCase = true)) {
                        if (`val`.contains("Intel")) {
                            cpuInfo[0] = "INTEL"
                            cpuInfo[2] = "atom"
                        }
                    } else if (key.equals("cpu family", ignoreCase = true)) {
                        cpuInfo[1] = `val`.toInt()
                    }
                } while (text != null)
            } finally {
                br.close()
                isr.close()
                `is`.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return cpuInfo
    }
    /**
     * Returns null for a null context. The LinkedHashMap keeps insertion order, so the version
     * entries come first, followed by the Build fields in the order reflection returns them.
     */
    fun getDeviceInfoMap(context:Context?):Map<String,String>?{
        if(context == null)
            return null
        var lhm = LinkedHashMap<String,String>()
        try {
            // 获得包管理器
            val mPm = context.packageManager
            // 得到应用信息
            val packageInfo: PackageInfo? = mPm.getPackageInfo(
                context.packageName,
                PackageManager.GET_ACTIVITIES
            )
            if(packageInfo != null) {
                val versionName = packageInfo.versionName ?: "null"
                val versionCode: String = packageInfo.versionCode.toString() + ""
                lhm["versionName"] = versionName
                lhm["versionCode"] = versionCode

            }

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        //使用反射机制读取出手机品牌，版本号等
        val fields = Build::class.java.declaredFields;
        for (field in fields){
            try {
                field.isAccessible =true;
                var name = field.name
                // For static fields the object passed to get is ignored, so the empty string only
                // stands in for the receiver. A field that get rejects is logged and left out.
                var value = field.get("").toString();
                lhm[name] = value;
            }catch (iae:IllegalArgumentException){
                iae.printStackTrace()
            }catch (iae:IllegalAccessException){
                iae.printStackTrace()
            }
        }

        return lhm;
    }
    fun getWifiIpAddress(context:Context):String{
        //非外网地址
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager;
        val wifiInfo =  wifiManager.connectionInfo;
        val ipAddress = wifiInfo.ipAddress;
        // The int holds the address lowest byte first, so 0x0101A8C0 is printed as 192.168.1.1.
        val ip = (ipAddress and 0xff).toString() + "." + (ipAddress shr 8 and 0xff) + "." + (ipAddress shr 16 and 0xff) + "." + (ipAddress shr 24 and 0xff);
        return ip;
    }
    fun getLocalIpAddress():String?{
        //内网地址
        try {

            // Returns the first non-loopback address in interface enumeration order, which can be
            // IPv4 or IPv6. It returns null when there is none or when listing the interfaces
            // fails.
            var en= NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()){
                var intf = en.nextElement();
                var enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()){
                    var inetAddress = enumIpAddr.nextElement() as InetAddress;
                    if(!inetAddress.isLoopbackAddress()){
                        return inetAddress .getHostAddress().toString()
                    }
                }
            }
        }catch (ex: SocketException){
            ex.printStackTrace()
        }

        return null;
    }
    fun readSdkInt(): Int {
        return Build.VERSION.SDK_INT
    }
    fun getVersionCode(context:Context):Int{
        var code = 0
        try {
            code = context.packageManager.getPackageInfo(context.packageName,0).versionCode
        } catch (e:PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return code;
    }
    fun getVersionName(context:Context):String{

        try {
            // orEmpty turns a null versionName into an empty string, matching what the method
            // returns when the package is not found.
            return context.packageManager.getPackageInfo(context.packageName,0).versionName.orEmpty()
        } catch (e:PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return "";
    }
    fun getVersionCodeText(context:Context):String{
        try {
            return context.packageManager.getPackageInfo(context.packageName,0).versionCode.toString()
        } catch (e:PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * With signedShorts true, high is the upper byte; with false the two roles swap. So 0x12 and
     * 0x34 give 0x1234 or 0x3412. Masking the lower byte with 0xff stops a negative byte from
     * sign-extending over the upper one.
     */
    private fun combineBytes( high: Byte,  low:Byte, signedShorts: Boolean):Short {
        var result:Short
        if (signedShorts) {
            result = ((high.toShort().toInt() shl 8).toShort().toInt() or (low.toInt() and 0xff)).toShort()
        } else {
            result = ((low.toShort().toInt() shl 8).toShort().toInt() or (high.toInt() and 0xff)).toShort()
        }
        return result
    }

    fun blendShorts( a:Byte,  b:Byte,  c:Byte,  d:Byte,  weightAB:Float,  weightCD:Float,  signedShorts:Boolean):Short {
        // Each pair is combined into a short, scaled by its weight and summed. The Float-to-Int
        // conversion truncates toward zero, and toShort keeps only the low 16 bits, so 30000 +
        // 30000 = 60000 wraps to -5536.
        return (weightAB * combineBytes(a, b, signedShorts) + weightCD * combineBytes(c, d, signedShorts)).toInt().toShort()
    }

    val sdkVersion: String
        get() = "2.2.18"

    val versionTag: String
        get() = "60:2.2.18"

    val brand: String
        get() = Build.BRAND

    val model: String
        get() = Build.MODEL

    val osVersion: String
        get() = Build.VERSION.RELEASE
}
