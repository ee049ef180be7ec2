/*
 * Holds the app's shared constants (millisecond delays, Settings screen names, SharedData key
 * names, storage paths, screen resolutions and file-extension lists) and copies selected entries
 * from the properties map into SharedData. initHost is the only public entry point. It calls
 * setData, which reads the map from PropertiesUtil.getProperties and, for each entry whose key
 * appears in PARAM, stores the value under that same key with SharedData.addInt or addString.
 * Several fields (the SD-card path pieces, cache names, ROM_CLEAR_SIZE and dpis) are non-final and
 * shared process-wide, so a caller that reassigns one changes it for all later readers.
 */
package com.nortevex.android.utils;

import android.content.Context;

import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ConfigUtils {

	/**
	 * Durations in milliseconds, from one to ten seconds; the l suffix makes them long literals.
	 */
	public static final long	second_1								= 1000l;
	public static final long	second_2								= 2000l;
	public static final long	second_3								= 3000l;
	public static final long	second_4								= 4000l;
	public static final long	second_5								= 5000l;
	public static final long	second_6								= 6000l;
	public static final long	second_7								= 7000l;
	public static final long	second_8								= 8000l;
	public static final long	second_9								= 9000l;
	public static final long	second_10								= 10000l;
	public static final int		WEB_VIEW_SIZE_VALUE						= 16;
	/**
	 * Package and activity class of the system Settings screen that shows one installed app's
	 * details.
	 */
	public static final String	APP_DETAILS_PACKAGE_NAME				= "com.android.settings";
	public static final String	APP_DETAILS_CLASS_NAME					= "com.android.settings.InstalledAppDetails";
	/**
	 * Two extra-key names for passing a package name to that screen.
	 */
	public static final String	APP_PKG_NAME_22							= "pkg";
	public static final String	APP_PKG_NAME_21							= "com.android.settings.ApplicationPkgName";
	/**
	 * URI scheme for URIs of the form package:<name>.
	 */
	public static final String	SCHEME									= "package";
	public static final String	STR_CODE								= "UTF-8";
	/**
	 * Linux pseudo-file that lists memory totals as text.
	 */
	public static final String	FILE_MEMEORY_INFO						= "/proc/meminfo";
	
	/**
	 * Name for the shared-data store; the strings that follow are key names, and the ones also
	 * listed in PARAM are the keys that setData writes.
	 */
	public static final String	SHARED_DATA_NAME						= "jsd_share_xml";
	public static final String	DEVICES_DPI								= "device_dpi";
	public static final String	USED_TRAFFIC							= "used_traffic";
	public static final String	FLAG									= "flag";
	public static final String	MODULE_ID								= "module_id";
	public static final String	RESOURCE_ID								= "resource_id";
	public static final String	REMARK									= "remark";
	public static final String	VERSION									= "version";
	public static final String	IS_DEBUG								= "isDebug";
	public static final String	HOST_IS_PIC								= "hostIsPic";
	/**
	 * Server host and port keys; each appears in PARAM, so a matching properties entry is copied
	 * under exactly this string.
	 */
	public static final String	SOCKET_HOST								= "socket_host";
	public static final String	SOCKET_PORT1							= "socket_port1";
	public static final String	SOCKET_PORT2							= "socket_port2";
	public static final String	HTTP_HOST1								= "http_host1";
	public static final String	HTTP_PORT1								= "http_port1";
	public static final String	HTTP_HOST2								= "http_host2";
	public static final String	HTTP_PORT2								= "http_port2";
	public static final String	HTTP_HOST3								= "http_host3";
	public static final String	HTTP_PORT3								= "http_port3";
	public static final String	HTTP_HOST4								= "http_host4";
	public static final String	HTTP_PORT4								= "http_port4";
	public static final String	HTTP_APPLY								= "http_apply";
	public static final String	HTTP_NOTICE								= "http_notice";
	public static final String	HTTP_HOST_PIC							= "http_host_pic";
	public static final String	HTTP_HOST_PIC_PORT						= "http_host_pic_port";
	public static final String	HTTP_HOST_PROXY							= "http_host_proxy";
	public static final String	HTTP_PORT_PROXY							= "http_port_proxy";
	public static final String	DOWN_HOST								= "down_host";
	public static final String	NET_TYPE								= "netType";
	public static final String	REQUEST_PARAM							= "requestParam";
	public static final int		MARGIN_5								= 5;
	public static final int		MARGIN_10								= 10;
	// 是否是测试模式
	public static final boolean	ISDEBUG									= true;
	public static final String	PROPERTIES								= "config.properties";
	
	// 数据库名
	public static final String	JSD_DB_NAME								= "jiangshide";
	public static final String	JSD_FILENAME_LOG						= "jsd_log";
	public static final String	JSD_DEFAULT_CACHE_FOLD					= "/android/";

	/**
	 * Non-final: these storage names and sizes can be reassigned at run time, and every reader
	 * sees the new value.
	 */
	public static String		SD_DEFAULT_FOLED						= "jsd";
	public static String		SD_DEFAULT_ROOT							= "jsd";
	/**
	 * Fixed mount path ending in a slash, so a folder name can be appended to it directly.
	 */
	public static String		SDCARD_DEFAULT							= "/mnt/sdcard/";
	public static String		CACHE_DB								= "database";
	public static String		CACHE_FILE								= "cache";
	public static int			ROM_CLEAR_SIZE							= 10;

	public static final String	FILE_PATH_IMG							= "/jsd/imags/";
	public static final String	FILE_PATH_LOG							= "/jsd/logs/";
	// 配置文件中可读取的参数名
	public static final String	PARAM[]									= {
																				SOCKET_HOST, SOCKET_PORT1, SOCKET_PORT2, // Socket服务器
																				HTTP_HOST1, HTTP_PORT1,
																				HTTP_HOST2, HTTP_PORT2,
																				HTTP_HOST3, HTTP_PORT3,
																				HTTP_HOST4, HTTP_PORT4,
																				HTTP_APPLY,
																				HTTP_NOTICE, // 通知服务器
																				HTTP_HOST_PIC, // 图片服务器
																				HTTP_HOST_PIC_PORT, // 图片服务器端口
																				HTTP_HOST_PROXY, // 代理
																				HTTP_PORT_PROXY, // 代理
																				DOWN_HOST, // 下载服务器
																				IS_DEBUG };
	// 屏幕分辨率
	public static String		dpis[]									= {
																				"320*240",
																				"480*320",
																				"720*480",
																				"800*480",
																				"850*480",
																				"854*480",
																				"964*480",
																				"888*540",
																				"800*600",
																				"894*540",
																				"960*540",
																				"552*1024",
																				"976*600",
																				"960*640",
																				"1024*600",
																				"600*1024",
																				"1184*720",
																				"1184*768",
																				"1280*720",
																				"752*1280",
																				"1216*800",
																				"1232*800",
																				"1776*1080",
																				"1080*1920",
																				"1920*1080",
																				"1128*1920",
																				"1848*1200",
																				"1440*2048",
																				"2560*1600" };
	// 平板电脑规格
	public static final String	TAB[]									= { "tabA", "tabB", "tabC", "tabD", "tabE" };
	// 本app需要安装的文件扩展名
	public static final String	FORMAT_INSTALL[]						= { ".apk" };
	// 可阅读的文档类型
	public static final String	FORMAT_READ[]							= { ".txt", ".exe", ".chm", ".hlp", ".pdf", ".wdl", ".swb", ".lit", ".ebx", ".rb", ".ebk", ".ceb", ".caj", ".pdg", ".nlc" };
	// 支持的图片类型
	public static final String	FORMAT_PIC[]							= { ".jpg", ".jpeg", ".gif", ".png", ".bmp", ".wbmp", ".tiff", ".dxf", ".pict" };
	// 支持的音频类型
	public static final String	FORMAT_AUDIO[]							= { ".mp3", ".m3u", ".wav", ".mid", ".midi" };
	// 支持的基础视屏
	public static final String	FORMAT_VIDEO_BASE[]						= { ".3GP", ".3GPP", ".mp4", ".3gp", ".3gpp" };
	// 支持的视频类型
	public static final String	FORMAT_VIDEO[]							= { ".mod", ".mts", ".tod", ".ts", ".m2ts", ".f4v", ".avi", ".rmvb", ".rm", ".mpg", ".wmv", ".mp4", ".mkv", ".flv", ".mov", ".3gp", ".vob", ".3gpp", ".asf", ".mpeg", ".dat", ".cmf", ".mp2", ".pbm" };
	// 支持的文档类型
	public static final String	FORMAT_OFFICE[]							= { ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf" };
	// 支持的全部扩展名
	public static final String	FORMAT_ALL[]							= { ".apk", ".txt", ".pdf", ".jpg", ".jpeg", ".gif", ".png", ".bmp", ".wbmp", ".tiff", ".dxf", ".pict", ".mp3", ".m3u", ".wav", ".mid", ".midi", ".mod", ".mts", ".tod", ".ts", ".m2ts", ".f4v", ".avi", ".rmvb", ".rm", ".mpg", ".wmv",
			".mp4", ".mkv", ".flv", ".mov", ".3gp", ".vob", ".3gpp", ".asf", ".mpeg", ".dat", ".cmf", ".mp2", ".pbm", ".doc", ".docx", ".xls", ".xlsx" };
	// 文件类型集合
	public static final String[][]	FORMAT									= { FORMAT_INSTALL, FORMAT_READ, FORMAT_PIC, FORMAT_AUDIO, FORMAT_VIDEO };

	/**
	 * Only delegates to setData, so calling it again rewrites the same keys from the current
	 * properties.
	 */
	public static void initHost(Context mContext) {
		setData(mContext);
	}
	
	private static void setData(Context mContext) {
		// Keys outside PARAM are read here but ignored by the loop below.
		Map<String, Object> properties = PropertiesUtil.getProperties(mContext);
		Iterator it = properties.entrySet().iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			// The entry is handled through its text form key=value rather than getKey and
			// getValue, so both key and value are recovered by splitting that text at '='.
			String str = entry.toString();
			// There is no break after a match; because PARAM holds no duplicates, each entry is
			// stored at most once.
			for (int i = 0; i < PARAM.length; i++) {
				// Example: for http_port1=8080 the key matches PARAM[4]; if isNumeric accepts 8080
				// it is stored with addInt as 8080, otherwise addString stores "8080". For a value
				// containing '=', as in k=a=b, only the text between the first and second '=' is
				// stored.
				if (!str.split("=")[0].equals(PARAM[i]))
					continue;
				// An entry with nothing after '=' is skipped here; the limit -1 keeps the trailing
				// empty piece that split would otherwise drop.
				if (ValidateUtils.isNullStr(str.split("=", -1)[1]))
					continue;
				// A value above Integer.MAX_VALUE would throw NumberFormatException in parseInt.
				if (ValidateUtils.isNumeric(str.split("=")[1]))
					SharedData.addInt(mContext, PARAM[i], Integer.parseInt(str.split("=")[1]));
				else
					SharedData.addString(mContext, PARAM[i], str.split("=")[1]);
			}
		}
	}

}
