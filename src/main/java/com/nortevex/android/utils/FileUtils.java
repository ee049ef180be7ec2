/*
 * Builds file paths on external storage, writes, lists and deletes files, converts images between
 * Bitmap, Drawable and Base64 text, and starts system intents that view, install or scan files.
 * getRoot and getExternalPath choose a storage root by reading /proc/mounts, and the getFilePath
 * and saveFile overloads build paths under that root from ConfigUtils folder names. The
 * synchronous scans share the static foledArr list: getFoldFile clears it and recursionFile fills
 * it, so every call returns the same list object. getAllFile scans on a new thread into its own
 * list and reports through a Handler. Bitmap loaders decode once for bounds only, then again with
 * a sample size from calculateInSampleSize.
 */
package com.nortevex.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * sdcard工具类
 *
 */
public class FileUtils {
	
	/**
	 * Shell command whose output getExternalPath reads line by line; each line of /proc/mounts
	 * describes one mount, with the mount point as its second space-separated field.
	 */
	private static  String cmd = "cat /proc/mounts";
	
	/**
	 * Lowercase text a mount line must contain, compared after lowercasing the line, before
	 * getExternalPath looks at it.
	 */
	private static  String format = "sdcard";
	
	/**
	 * Primary external storage path, read once when the class loads; getExternalPath falls back to
	 * it and compares candidates against it.
	 */
	private static String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * Shared result list for getFoldFile and both recursionFile overloads; callers get this same
	 * instance, so a later scan changes a list returned earlier.
	 */
	private static ArrayList<FileBean> foledArr = new ArrayList<FileBean>();
	
	/**
	 * 获取内置sdcard
	 * @return
	 */
	public static String getRoot(){
		// Each call runs getExternalPath, which starts a process to read the mount table, so the
		// root is looked up again on every path built below.
		String sdCard = getExternalPath();
		LogUtils.e("the sdcard for the root:"+sdCard, true);
		return sdCard;
	}
	
	/**
	 * Starts from the primary path and walks every mount line containing "sdcard"; each such line
	 * with at least five fields whose mount point differs from the primary path replaces the
	 * result, so the last matching line wins. For a line whose second field is /storage/ext_sd,
	 * the result is /storage/ext_sd. If the command or reading fails, the error is logged and the
	 * value found so far is returned.
	 */
	public static String getExternalPath() {
        String sdCard = FileUtils.sdCard;
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.toLowerCase().contains(format)) {
                    String[] cmdArr = line.split(" ");
                    if (cmdArr != null) {
                        if (cmdArr.length >= 5) {
                            // Removing "/.android_secure" turns a mount on that subfolder into its
                            // parent path, so it can compare equal to the primary path and be
                            // ignored.
                            String path = cmdArr[1].replace("/.android_secure", "");
                            // The comparison uses the static primary path, not the local
                            // candidate, so any differing mount point can replace an earlier one.
                            if (!FileUtils.sdCard.equals(path)) {
                                sdCard = path;
                            }
                        }
                    }
                }
            }
            bufferedReader.close();
            process.destroy();
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e, true);
        }
        return sdCard;
    }
	
	/**
	 * 判断内置sdcard读写状态,可读可写返回True,其他返回false
	 * @return
	 */
	public static boolean isSdcardWritable() {
		// Only MEDIA_MOUNTED counts as writable; read-only, removed, shared and every other state
		// return false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断内置sdcard读状态,可读返回True,其他返回false
	 * @return
	 */
	public static boolean isSdcardReadable() {
		String state = Environment.getExternalStorageState();
		// Unlike isSdcardWritable, a read-only mount also counts here.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取存储文件路径
	 * @param name  名字带格式
	 * @return
	 */
	public static String getFilePath(String name){
		// path holds the result while sb holds the directory built so far. For "a/b/c.png": "a"
		// gives root/a/ and createDirs makes root/a; "b" makes root/a/b; "c.png" holds a dot, so
		// path becomes root/a/b/c.png. Any segment with a dot is taken as a file name, even
		// mid-path, and no directory is made for it. Directories are created one level at a time
		// in order, so each parent exists before createDirs calls mkdir on its child.
		String path = "";
		StringBuffer sb = new StringBuffer();
		sb.append(getRoot());
		sb.append("/");
		if(name.contains("/")){
			String[] names = name.split("/");
			for (int i = 0; i < names.length ; i++) {
				sb.append(names[i]);
				if(names[i].contains(".")){
					path += "/";
					path += names[i];
					LogUtils.e("path1----:"+path, true);
				}else{
					sb.append("/");
					path = createDirs(sb.toString());
					LogUtils.e("path2:---:"+path, true);
				}
			}
		}else{
			// With no slash, the name goes under the default folder below the root. createDirs
			// returns no trailing slash, so a separator comes before the name.
			path = createDirs(sb.append(ConfigUtils.SD_DEFAULT_FOLED).append("/").toString());
			path += "/" + name;
		}
		
		LogUtils.e("path:"+path, true);
		return path;
	}
	
	/**
	 * 根据文件名获取SDCARD相应路径,保存图片
	 * @param name
	 * @param foledName 文件夹名称
	 * @return
	 */
	public static String getFilePath(String name,String foledName) {
		// Returns root/folder/name, with SD_DEFAULT_FOLED as the folder when foledName is null.
		// Null comes back when storage is not writable or name is null.
		StringBuffer sb = new StringBuffer();
		sb.append(getRoot());
		sb.append("/");
		if(!isSdcardWritable()){
			//sdcard卡不能读写,返回空
			return null;
		}
		if(foledName == null){
			//默认根目录中
			createDirs(sb + ConfigUtils.SD_DEFAULT_FOLED);
			sb.append(ConfigUtils.SD_DEFAULT_FOLED);
			sb.append("/");
		}else{
			createDirs(sb + foledName);
			sb.append(foledName);
			sb.append("/");
		}
		// The name is checked only after the folder has been created, so a null name still leaves
		// the folder behind.
		if(name != null){
			sb.append(name);
		}else{
			return null;
		}
		LogUtils.e("name:"+name+" | foledName:"+foledName+" | sb.toString():"+sb.toString(), true);
		return sb.toString();
	}
	
	/**
	 * SDCARD保存文件()
	 * @param url
	 * @return
	 */
	public static String saveFile(String url) {
		// Builds root/SD_DEFAULT_ROOT/SD_DEFAULT_FOLED/ plus a file name taken from the URL; no
		// directory is created here. Null comes back only for a null url.
		if(url == null){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		LogUtils.e("url:"+url,true);
		sb.append(getRoot());
		sb.append("/");
		sb.append(ConfigUtils.SD_DEFAULT_ROOT);
		sb.append("/");
		sb.append(ConfigUtils.SD_DEFAULT_FOLED);
		sb.append("/");
		for (int i = 0; i < ConfigUtils.FORMAT_ALL.length; i++) {
			final String format = ConfigUtils.FORMAT_ALL[i];
			final String suf = format.substring(format.lastIndexOf(".")+1, format.length());
			if(url.toLowerCase().contains(suf)){
				if(url.contains("/")){
					url = url.substring(url.lastIndexOf("/")+1,url.length());
					if(url.contains("=")){
						url = url.substring(url.lastIndexOf("=")+1,url.length());
					}
					sb.append(url);
					if(!url.contains(".")){
						sb.append(ConfigUtils.FORMAT_ALL[i]);
					}
				}else{
					// A url with no slash and no dot is replaced by its MD5 plus the matched
					// format.
					if(!url.contains(".")){
						sb.append(MD5.encode(url));
						sb.append(ConfigUtils.FORMAT_ALL[i]);
					}
				}
			}
		}
		// The dot test covers the whole built path, root and folder names included, so a dot
		// anywhere there skips this fallback. In this overload the MD5 plus ".mp4" is added only
		// when url, possibly already shortened above, has no dot.
		if(!sb.toString().contains(".")){
			String md5 = MD5.encode(url);
			if(!url.contains(".")){
				sb.append(md5);
				sb.append(".mp4");
			}
		}
		return sb.toString();
	}
	
	/**
	 * SDCARD保存文件()
	 * @param url
	 * @param foledName
	 * @return
	 */
	public static String saveFile(String url,String foledName) {
		// Same as saveFile(String), except that a non-null foledName replaces the default folder.
		if(url == null){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		LogUtils.e("url:"+url+" | foledName:"+foledName,true);
		sb.append(getRoot());
		sb.append("/");
		sb.append(ConfigUtils.SD_DEFAULT_ROOT);
		sb.append("/");
		if(foledName != null){
			sb.append(foledName);
			sb.append("/");
		}else{
			sb.append(ConfigUtils.SD_DEFAULT_FOLED);
			sb.append("/");
		}
		
		for (int i = 0; i < ConfigUtils.FORMAT_ALL.length; i++) {
			final String format = ConfigUtils.FORMAT_ALL[i];
			final String suf = format.substring(format.lastIndexOf(".")+1, format.length());
			if(url.toLowerCase().contains(suf)){
				if(url.contains("/")){
					url = url.substring(url.lastIndexOf("/")+1,url.length());
					if(url.contains("=")){
						url = url.substring(url.lastIndexOf("=")+1,url.length());
					}
					sb.append(url);
					if(!url.contains(".")){
						sb.append(ConfigUtils.FORMAT_ALL[i]);
					}
				}else{
					if(!url.contains(".")){
						sb.append(MD5.encode(url));
						sb.append(ConfigUtils.FORMAT_ALL[i]);
					}
				}
			}
		}
		// Unlike the one-argument overload, the MD5 name with ".mp4" is added whenever the built
		// path has no dot, whatever url holds.
		if(!sb.toString().contains(".")){
			String md5 = MD5.encode(url);
			sb.append(md5);
			sb.append(".mp4");
		}
		return sb.toString();
	}
	
	/**
	 * SDCARD保存文件(默认文件夹)
	 * @param url
	 * @return
	 */
	public static String saveFile(String url,String foledName,String suffix) {
		// With a null suffix the name is chosen exactly as in saveFile(String, String).
		if(url == null){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		LogUtils.e("url:"+url+" | foledName:"+foledName+" | suf:"+suffix,true);
		sb.append(getRoot());
		sb.append("/");
		sb.append(ConfigUtils.SD_DEFAULT_ROOT);
		sb.append("/");
		if(foledName != null){
			sb.append(foledName);
			sb.append("/");
		}else{
			sb.append(ConfigUtils.SD_DEFAULT_FOLED);
			sb.append("/");
		}
		// The suffix is appended directly after the MD5 with no separator, so it must carry its
		// own dot, such as ".jpg".
		if(suffix == null){
			for (int i = 0; i < ConfigUtils.FORMAT_ALL.length; i++) {
				final String format = ConfigUtils.FORMAT_ALL[i];
				final String suf = format.substring(format.lastIndexOf(".")+1, format.length());
				if(url.toLowerCase().contains(suf)){
					if(url.contains("/")){
						url = url.substring(url.lastIndexOf("/")+1,url.length());
						if(url.contains("=")){
							url = url.substring(url.lastIndexOf("=")+1,url.length());
						}
						sb.append(url);
						if(!url.contains(".")){
							sb.append(ConfigUtils.FORMAT_ALL[i]);
						}
					}else{
						if(!url.contains(".")){
							sb.append(MD5.encode(url));
							sb.append(ConfigUtils.FORMAT_ALL[i]);
						}
					}
				}
			}
			if(!sb.toString().contains(".")){
				String md5 = MD5.encode(url);
				sb.append(md5);
				sb.append(".mp4");
			}
		}else{
			// With an explicit suffix, the file name is the MD5 of the URL plus that suffix.
			String md5 = MD5.encode(url);
			sb.append(md5);
			sb.append(suffix);
		}
		
		return sb.toString();
	}
	/**
	 * SDCARD保存文件(默认文件夹)
	 * @param url
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String saveFile(String url,String foledName,String name,String suffix) {
		// Like the three-argument overload, but the caller's name is used in place of the URL
		// segment or its MD5. The URL only decides which FORMAT_ALL extension follows and whether
		// one is needed.
		if(url == null){
			return null;
		}
		StringBuffer sb = new StringBuffer();
		LogUtils.e("url:"+url+" | foledName:"+foledName+" | suf:"+suffix,true);
		sb.append(getRoot());
		sb.append("/");
		sb.append(ConfigUtils.SD_DEFAULT_ROOT);
		sb.append("/");
		if(foledName != null){
			sb.append(foledName);
			sb.append("/");
		}else{
			sb.append(ConfigUtils.SD_DEFAULT_FOLED);
			sb.append("/");
		}
		if(suffix == null){
			for (int i = 0; i < ConfigUtils.FORMAT_ALL.length; i++) {
				final String format = ConfigUtils.FORMAT_ALL[i];
				final String suf = format.substring(format.lastIndexOf(".")+1, format.length());
				// Here name is appended once for each matching format entry, whether or not the
				// url contains a slash.
				if(url.toLowerCase().contains(suf)){
					if(url.contains("/")){
						url = url.substring(url.lastIndexOf("/")+1,url.length());
						if(url.contains("=")){
							url = url.substring(url.lastIndexOf("=")+1,url.length());
						}
						sb.append(name);
						if(!url.contains(".")){
							sb.append(ConfigUtils.FORMAT_ALL[i]);
						}
					}else{
						sb.append(name);
						if(!url.contains(".")){
							sb.append(ConfigUtils.FORMAT_ALL[i]);
						}
					}
				}
			}
			// When nothing matched, name followed by ".mp4" becomes the file; a null name appends
			// the text "null", as StringBuffer does.
			if(!sb.toString().contains(".")){
				sb.append(name);
				sb.append(".mp4");
			}
		}else{
			sb.append(name);
			sb.append(suffix);
		}
		
		return sb.toString();
	}
	
	
	/**
	 * 获取指定路径内容 
	 * @param context
	 * @param filename
	 * @param bm
	 * @return
	 */
	public static String getSaveImgUrl(Context context, String filename,Bitmap bm) {
	    // Writes bm as PNG into the app cache directory under filename, replacing any earlier
	    // file. PNG is lossless, so the quality argument 0 has no effect. An IOException is
	    // printed, and the path is still returned even though the file may be missing or partial.
	    File img = new File(context.getCacheDir(), filename);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    bm.compress(Bitmap.CompressFormat.PNG, 0, baos);
	    byte[] buffer = baos.toByteArray();
	    try {
			FileOutputStream fos = new FileOutputStream(img);
			fos.write(buffer);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    System.out.println("------------->"+img.getAbsolutePath()+" | :fileName"+filename);
	    return img.getAbsolutePath();
	}
	
	/**
	 * 创建目录
	 * @param path
	 */
	private static String createDirs(String path) {
		// mkdir creates only the last level, so the parent must already exist. The absolute path
		// comes back without a trailing slash whether or not creation succeeded.
		File fileDir = new File(path);
		if(!fileDir.exists()){
			fileDir.mkdir();
		}
		LogUtils.e("-----------------------fileDir-----"+fileDir.getAbsolutePath(),true);
		return fileDir.getAbsolutePath();
	}
	
	public static File getAlbumStorageDir(String albumName) {
		// Get the directory for the user's public pictures directory. 
	    File file = new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES), albumName);
	    // mkdirs also returns false when the directory already exists, so this log appears for
	    // existing albums too; the File is returned either way.
	    if (!file.mkdirs()) {
	    	LogUtils.e("Directory not created",true);
	    }
	    return file;
	}
	
	/**
	 * 在应用私有的图片目录中创建相册目录
	 * 
	 * @param context
	 *            The context.
	 * @param albumName
	 *            相册名称
	 */
	public File getAlbumStorageDir(Context context, String albumName) {
	    // Get the directory for the app's private pictures directory.
	    File file = new File(context.getExternalFilesDir(
	            Environment.DIRECTORY_PICTURES), albumName);
	    // The folder sits under the app's own external files directory rather than the shared
	    // pictures folder; the same mkdirs note applies. This and the next methods are instance
	    // methods, so they need a FileUtils object.
	    if (!file.mkdirs()) {
	    	LogUtils.e("Directory not created",true);
	    }
	    return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public boolean createDir(String dirName) {
		if (!isSdcardWritable()) {
			return false;
		}
		File sdcardDir = Environment.getExternalStorageDirectory();
		// dirName is joined to the storage path with no separator, so it must begin with "/":
		// "/notes" gives <storage>/notes. False comes back when storage is not writable or mkdir
		// fails, including when the directory already exists or its parent is missing.
		File dir = new File(sdcardDir.getAbsolutePath() + dirName);
		if (dir.mkdir()) {
			return true;
		}
		return false;
	}

	/**
	 * 在指定路径下创建目录
	 * 
	 * @param local
	 * @param dirName
	 */
	public boolean createDir(String local, String dirName) {
		if (!isSdcardWritable()) {
			return false;
		}
		// An empty local path gives false. A missing trailing slash is added, so "/a" and "b" give
		// "/a/b".
		int lastLen = local.length();
		if (lastLen < 1) {
			return false;
		}
		if (local.charAt(lastLen - 1) != '/') {
			local += "/";
		}
		File dir = new File(local + dirName);
		if (dir.mkdir()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 在手机中创建一个临时的图片文件保存拍摄的照片
	 * @param context
	 * @param url
	 * @return
	 */
	public File getTempFile(Context context, String url) {
	    File f = null;
	    try {
	        // The last path segment of the URL becomes the temp file prefix, and the null suffix
	        // makes createTempFile use ".tmp". createTempFile rejects prefixes shorter than three
	        // characters with IllegalArgumentException, which this catch does not cover. An
	        // IOException leaves f null.
	        String  filename = Uri.parse(url).getLastPathSegment();
	        f = File.createTempFile(filename, null, context.getCacheDir());
	    } catch (IOException e) { }
	    return f;
	}
	
	/**
	 * 调用系统默认的下载器去下载
	 * @param context
	 * @param fileurl
	 */
	public static void defaultDown(Context context ,String fileurl){

		 // ACTION_VIEW on the URL lets whichever app handles that scheme do the download. No
		 // FLAG_ACTIVITY_NEW_TASK is set, so the context must be an Activity.
		 Uri uri = Uri.parse(fileurl);
		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		 context.startActivity(intent);
	}
	
	/**
	 * 保存文件网络流时
	 * @param data
	 * @param filePath
	 */
	public static void saveFile(byte[] data,String filePath){
		// Copies data to filePath through a 1024-byte buffer, replacing any existing file. The
		// parent directory must exist, or the FileNotFoundException is logged and nothing is
		// written.
		try {
			InputStream is = new ByteArrayInputStream(data);
			FileOutputStream fos = new FileOutputStream(filePath);
			byte[] buffer = new byte[1024];
			while (true) {
				int read = is.read(buffer);
				if (read == -1) {
					break;
				}
				fos.write(buffer, 0, read);
			}
			is.close();
			fos.close();

		} catch (FileNotFoundException e) {
			LogUtils.e(e.getMessage(), e, true);
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e, true);
		}
	}
	
	/**
	 * 保存图片
	 * @param bitmap
	 * @return
	 * @throws IOException
	 */
	public static String saveBitmap(Bitmap bitmap) throws IOException {
		if(!isSdcardWritable()){
			return null;
		}
		// The name is the MD5 of the current time plus the default folder name, with ".png". It
		// has no slash, so getFilePath puts it under root/SD_DEFAULT_FOLED.
		File file = new File(getFilePath(MD5.encode(DateUtils.getCurrTime()+ConfigUtils.SD_DEFAULT_FOLED)+".png"));
		System.out.println("---------------file:"+file.getAbsolutePath());
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(file);
			// PNG ignores the quality value. The path is returned even when compress fails or an
			// exception is printed, so callers cannot tell from it whether the file was written.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
				fout.flush();
				fout.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * 保存图片(指定保存文件名)
	 * @param bitmap
	 * @param foledName
	 * @return
	 * @throws IOException
	 */
	public static String saveBitmap(Bitmap bitmap,String foledName) throws IOException {
		if(!isSdcardWritable()){
			return null;
		}
		// Same as saveBitmap(Bitmap), but placed by getFilePath(name, foledName). That overload
		// returns null only for unwritable storage or a null name, and both are ruled out before
		// this point.
		File file = new File(getFilePath(MD5.encode(DateUtils.getCurrTime()+ConfigUtils.SD_DEFAULT_FOLED)+".png",foledName));
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 70, fout)) {
				fout.flush();
				fout.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * byte[]字节数组转换成图片
	 * @param data
	 * @return
	 */
	public synchronized Drawable byteToDrawable(String data)  {  
		// The input is Base64 text, not raw bytes. BitmapFactory returns null for bytes that are
		// not an image, so the drawable can wrap a null bitmap. It is built without Resources, so
		// no display density is applied.
		byte[] bytes = Base64.decode(data.getBytes(), Base64.DEFAULT);  
        if (bytes != null) {  
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length); 
            Drawable drawable = new BitmapDrawable(bitmap);  
            return drawable;  
        } else {  
            return null;  
        }  
    }
	
	/**
	 * 图片转换成String类型字符串
	 * @param drawable
	 * @return
	 */
	public synchronized String drawableToByte(Drawable drawable) { 
		if (drawable != null){  
            // Renders the drawable at its intrinsic size: ARGB_8888 when it is not opaque, so
            // alpha survives, and RGB_565 otherwise. A drawable without an intrinsic size reports
            // -1, and createBitmap rejects that with IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),  
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565 );  
            Canvas canvas = new Canvas(bitmap);  
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
            drawable.draw(canvas);  
            // Four bytes per pixel presizes the buffer; a 100x50 drawable starts at 20000 bytes,
            // which the compressed PNG normally stays under.
            int size = bitmap.getWidth() * bitmap.getHeight() * 4;  
            ByteArrayOutputStream out = new ByteArrayOutputStream(size);  
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            byte[] bytes= out.toByteArray(); 
            // Base64.DEFAULT wraps lines with newlines, and byteToDrawable decodes that same form.
            String data = Base64.encodeToString(bytes, Base64.DEFAULT);
            return data;  
        }else{  
            return null;  
        } 
	}
	
	
	/**
	 * 图片转换
	 * @param activity
	 * @param filePath
	 * @return
	 */
	public static String bitmapToString(Activity activity,String filePath) {
		// Decodes filePath down toward the screen size from DisplayConfig, then encodes it as JPEG
		// at quality 40 and returns Base64 text. filePath must decode as an image, because a null
		// bitmap makes the compress call throw.
		Bitmap bitmap = getSmallBitmap(filePath,DisplayConfig.onCreate(activity).getDisplayW(),DisplayConfig.onCreate(activity).getDisplayH());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] buffer = baos.toByteArray();
		String fileString = Base64.encodeToString(buffer, Base64.DEFAULT);
		return fileString;
	}
	
	/**
	 * 根据指定的数据来转换成图片
	 * @param filePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static String bitmapToString(String filePath,int reqWidth, int reqHeight) {
		// Same as the Activity overload, but with caller-given target sizes.
		Bitmap bitmap = getSmallBitmap(filePath,reqWidth,reqHeight);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] buffer = baos.toByteArray();
		String fileString = Base64.encodeToString(buffer, Base64.DEFAULT);
		return fileString;
	}
	
	
	/**
	 * 根据路径获得图片并压缩，返回bitmap用于显示,使用Bitmap加载图片
	 * @param res
	 * @param resId
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeBitmapFromResource(Resources res, int resId,int reqWidth, int reqHeight) {

		// The first decode only fills outWidth and outHeight without allocating pixels; the second
		// decodes with the chosen sample size. inJustDecodeBounds must be reset before the second
		// pass, or no bitmap is returned.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
	
	/**
	 * String类型转换成bitmap
	 * @param imgData
	 * @return
	 */
	public static Bitmap stringToBitmap(String imgData){
		// Returns null when the decoded bytes are not an image; text that is not valid Base64
		// makes Base64.decode throw IllegalArgumentException.
		byte[] buffer = Base64.decode(imgData, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		return bitmap;
		
	}
	
	
	/**
	 * 获取视频缩略图
	 * @param activity
	 * @param videoPath
	 * @return
	 */
	public static Bitmap getVideoThumbnail(Activity activity,String videoPath){
		int reqWidth = DisplayConfig.onCreate(activity).getDisplayW();
		int reqHeight = DisplayConfig.onCreate(activity).getDisplayH();
		// The result is cut to a quarter of the screen on each side, and the source bitmap is
		// recycled.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);  
		// On a 1080x1920 screen the thumbnail is 270x480. extractThumbnail returns null when
		// createVideoThumbnail could not read the video.
		Bitmap newbitmap = ThumbnailUtils.extractThumbnail(bitmap, reqWidth/4, reqHeight/4, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return newbitmap;
	}
	
	public static Bitmap getVideoThumbnail(String videoPath,int reqWidth,int reqHeight,int kind){
		// kind is a MediaStore.Images.Thumbnails kind. extractThumbnail scales and center-crops to
		// exactly reqWidth by reqHeight and recycles the intermediate bitmap.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		Bitmap newbitmap = ThumbnailUtils.extractThumbnail(bitmap, reqWidth, reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return newbitmap;
	}
	
	/**
	 * 获取指定的资源资源
	 * @param activity
	 * @param resId
	 * @return
	 */
	public static Bitmap getResourceThumbnail(Activity activity,int resId){
		// BitmapDrawable decodes the raw resource stream without density scaling. Without the
		// recycle option, extractThumbnail leaves the full-size bitmap in place.
		InputStream is = activity.getResources().openRawResource(resId);
		BitmapDrawable mBitmapDrawable = new BitmapDrawable(is);
		Bitmap bitmap = mBitmapDrawable.getBitmap();
		int reqWidth = DisplayConfig.onCreate(activity).getDisplayW();
		int reqHeight = DisplayConfig.onCreate(activity).getDisplayH();
		Bitmap newbitmap = ThumbnailUtils.extractThumbnail(bitmap, reqWidth/4, reqHeight/4);
		return newbitmap;
	}
	
	/**
	 * 获取指定的资源资源
	 * @param activity
	 * @param resId
	 * @return
	 */
	public static Bitmap getResourceThumbnail(Activity activity,int resId,int reqWidth, int reqHeight){
		InputStream is = activity.getResources().openRawResource(resId);
		BitmapDrawable mBitmapDrawable = new BitmapDrawable(is);
		Bitmap bitmap = mBitmapDrawable.getBitmap();
		// The result is scaled and center-cropped to exactly reqWidth by reqHeight.
		Bitmap newbitmap = ThumbnailUtils.extractThumbnail(bitmap, reqWidth, reqHeight);
		return newbitmap;
	}
	
	/**
	 * 根据路径获得图片并压缩，返回bitmap用于显示
	 * @param filePath
	 * @return
	 */
	public static Bitmap getSmallBitmap(String filePath ,Activity activity) {
		// Same two-pass decode as decodeBitmapFromResource, aimed at the screen size. A missing or
		// unreadable file leaves no size, so the sample size stays 1 and null is returned.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		options.inSampleSize = calculateInSampleSize(options, DisplayConfig.onCreate(activity).getDisplayW() , DisplayConfig.onCreate(activity).getDisplayH());
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	
	/**
	 * 根据路径获得图片并压缩，返回bitmap用于显示
	 * @param filePath
	 * @return
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		// Same two-pass decode with caller-given targets.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * 根据指定图片的宽高进行动态压缩
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		// outWidth and outHeight come from the bounds-only pass; when decoding failed they are not
		// positive, and the ratio branch is skipped.
		final int width = options.outWidth;
		// 1 means full size, so it is kept when the image already fits both targets.
		int inSampleSize = 1;
		// Example: a 4000x3000 image against 1080x1920 gives heightRatio round(1.5625) = 2 and
		// widthRatio round(3.70) = 4, so 2. The decoder rounds any other value down to a power of
		// two, so 3 acts as 2.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	
	/**
	 * 单次遍历,不重复
	 * @return
	 */
	public static ArrayList<FileBean> getFoldFile(String path){
		
		// listFiles returns null for a missing or unreadable path, which gives an empty list.
		foledArr.clear();
		// Nothing is scanned unless storage is mounted read-write.
		if(isSdcardWritable()){
			File file = new File(path);
			if(file.listFiles() != null && file.listFiles().length > 0){
				recursionFile(file);
			}
		}
		LogUtils.e("foledArr.size:"+foledArr.size(), true);
		return foledArr;
	}
	
	/**
	 * 根据指定文件后缀进行过滤,不重复
	 * @param suf
	 * @param path
	 * @return ArrayList<=FileBean=>
	 */
	public static ArrayList<FileBean> getFoldFile(String[] suf,String path){
		// Unlike the other overload, the shared list is cleared only when the path has entries, so
		// unwritable storage or an empty or missing path returns the previous scan's results.
		if(isSdcardWritable()){
			File file = new File(path);
			if(file.listFiles() != null && file.listFiles().length > 0){
				if(!foledArr.isEmpty()){
					foledArr.clear();
				}
				recursionFile(suf,file);
			}
		}
		LogUtils.e("foledArr.size:"+foledArr.size(), true);
		return foledArr;
	}
	
	
	/**
	 * 递归遍历SDcard中的所有目录,不重复指定的遍历
	 * @param dir
	 */
	private static void recursionFile(File dir) {
		// Depth-first walk that adds every file below dir. For "a.txt", type is ".txt" and desCn
		// is "a"; the type keeps its leading dot.
		if(dir.isDirectory()){
			File[] files = dir.listFiles();
			if(files != null){
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if(file.isDirectory()){
						recursionFile(file);
					}else{
						// A file name without a dot keeps the whole name and an empty type.
						int lIndex = file.getName().lastIndexOf(".");
						if(lIndex < 0) lIndex = file.getName().length();
						String extriName = file.getName().substring(lIndex,file.getName().length());
						
						FileBean fileBean = new FileBean();
						// The id is the file's index in its own directory listing, so ids repeat
						// across directories and skip numbers taken by subdirectories.
						fileBean.setId(i);
						fileBean.setType(extriName);
						fileBean.setDesCn(file.getName().substring(0, lIndex));
						fileBean.setUrl(file.getPath());
						fileBean.setSize(getFileSize(file.length()));
						
						LogUtils.e("i:"+i+" | extriName:"+extriName+" | name:"+file.getName().substring(0, lIndex)+" | path:"+file.getPath() +" | size:"+getFileSize(file.length()), true);
						foledArr.add(fileBean);
					}
				}
			}
		}else{
			LogUtils.e("the path is file!", true);
		}
		
	}
	
	/**
	 * 递归获取SDcard中的所有指定的目录,不重复指定的遍历
	 * @param suf
	 * @param dir
	 */
	private static void recursionFile(String[] suf,File dir) {
		// Same walk as recursionFile(File), but a file is added only when its type, dot included,
		// equals a suffix entry exactly, case included: ".mp3" matches "song.mp3" but not
		// "song.MP3". A suffix listed twice adds the file twice.
		if(dir.isDirectory()){
			File[] files = dir.listFiles();
			if(files != null){
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if(!file.isDirectory()){
						int lIndex = file.getName().lastIndexOf(".");
						if(lIndex < 0) lIndex = file.getName().length();
						String extriName = file.getName().substring(lIndex,file.getName().length());
						for (int j = 0; j < suf.length; j++) {
							if(suf[j].equals(extriName)){
								FileBean fileBean = new FileBean();
								fileBean.setId(i);
								fileBean.setType(extriName);
								fileBean.setDesCn(file.getName().substring(0, lIndex));
								fileBean.setUrl(file.getPath());
								fileBean.setSize(getFileSize(file.length()));
								
								foledArr.add(fileBean);
							}
						}
						
					}else{
						recursionFile(suf,file);
					}
				}
			}
		}else{
			LogUtils.e("the path is file!", true);
		}
		
	}
	
	
	/**
	 * 遍历SDcard中的所有目录
	 * @param sufs
	 * @param handler
	 */
	public static ArrayList<FileBean> getAllFile(final String[] sufs,final Handler handler) {
		// Returns the empty list at once; a background thread fills it afterwards. Callers should
		// read results through the handler: what=1 for each match with its path in obj, then
		// what=0 with the full list. Nothing is sent when storage is not writable or the root has
		// no entries.
		final ArrayList<FileBean> mediaArr = new ArrayList<FileBean>();
		new Thread(new Runnable() {
			@Override
			public void run() {
		
				if(isSdcardWritable()){
					File dirFile = Environment.getExternalStorageDirectory();
					File dir = new File(dirFile.getAbsolutePath());
					if(dir.listFiles().length > 0){
						if(!mediaArr.isEmpty()){
							mediaArr.clear();
						}
						checkFile(dir, sufs, handler,mediaArr);
						sendMsg(0, null, handler,mediaArr);
					}
				}
			}

			
		}).start();
		
		return mediaArr;
	}
	
	
	/**
	 * Visits every entry below file depth-first, unlike recursionFile, which walks one given
	 * folder. A file name without a dot is skipped, because lIndex is -1.
	 */
	private static void checkFile(File file,String[] sufs,Handler handler,ArrayList<FileBean> mediaArr){
		if(file.isDirectory()){
			
			File[] files = file.listFiles();
			if(files != null){
				for (int i = 0; i < files.length; i++) {
					checkFile(files[i], sufs, handler,mediaArr);
				}
			}
			
		}else{
			if(file.isFile()){
				int lIndex = file.getName().lastIndexOf(".");
				if(lIndex > -1 && lIndex < file.getName().length()){
					
					String extriName = file.getName().substring(lIndex,file.getName().length());
					for (int j = 0; j < sufs.length; j++) {
						if(extriName.equals(sufs[j])){
							
							FileBean fileBean = new FileBean();
							// Here the id is the index of the matching suffix, not of the file.
							fileBean.setId(j);
							fileBean.setType(extriName);
							fileBean.setDesCn(file.getName().substring(0, lIndex));
							fileBean.setUrl(file.getPath());
							fileBean.setSize(getFileSize(file.length()));
							
							mediaArr.add(fileBean);
							
							// One message is posted per match while the scan runs, before the
							// final what=0 message.
							sendMsg(1, file, handler,mediaArr);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 发送消息
	 * @param msg
	 * @param file
	 * @param handler
	 * @param mediaArr
	 */
	private static void sendMsg(int msg,File file,Handler handler,ArrayList<FileBean>mediaArr){
		// what=0 with a null file puts the list under the key "bundle" as a Serializable, which
		// needs FileBean to be serializable if the bundle is ever parceled. what=1 with a file
		// puts its path string in obj. sendMessage queues the message on the handler's looper, so
		// it is handled on that thread rather than on the scanning thread.
		Message message = new Message();
		message.what = msg;
		
		if((msg == 0) && (file == null)){
		
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle", mediaArr);
			
			message.setData(bundle);
		}
		
		if((msg == 1) && (file != null)){
			message.obj = file.getPath();
		}
		handler.sendMessage(message);
	}
	
	
	/**
	 * 将指定文件内容写入sdcard中
	 * @param filename
	 * @param data
	 * @param suffix
	 */
	@SuppressWarnings("resource")
	public static String  writerFile(String filename,String data,String suffix){
		if(!isSdcardWritable()){
			return null;
		}
		// The file is <storage>/filename + suffix, so suffix must carry its dot. Opening with
		// append true adds to an existing file instead of replacing it.
		File file = new File(Environment.getExternalStorageDirectory()+"/"+filename+suffix);
		try {
		FileOutputStream fos = new FileOutputStream(file, true);
		// Text is encoded as GBK, and a newline follows each call's data. The path is returned
		// even when writing failed and was only printed.
		OutputStreamWriter osw = new OutputStreamWriter(fos, "GBK");
		BufferedWriter bw = new BufferedWriter(osw);
		bw.write(data+"\n");
		bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
	
	
	/**
	 * 根据文件路径获取文件名称，支持解析url
	 * @param path
	 * @return
	 */
	public static String getFileName(String path){
		if(!isSdcardWritable()){
			return null;
		}
		File file = new File(path);
		// A name without a dot is returned whole. Null is returned whenever storage is not mounted
		// read-write, even for URLs.
		int lIndex = file.getName().lastIndexOf(".");
		if(lIndex < 0) lIndex = file.getName().length();
		String name = file.getName().substring(0,lIndex);
		return name;
	}
	
	
	/**
	 * 根据文件路劲删除文件
	 * @param path
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		// A directory is emptied recursively first, since File.delete fails on a non-empty one.
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for (File file2 : files) {
				deleteFile(file2.getAbsolutePath());
			}
			file.delete();
			return;
		}
		// A path that does not exist does nothing; only plain files are logged on deletion.
		if(file.exists()){
			file.delete();
			LogUtils.e("the deleted file:+"+file.getAbsolutePath(), true);
			return;
		}
	}
	
	
	/**
	 *根据文件删除文件
	 * @param file
	 */
	public static void deleteFile(File file) {
		// This has the same order as the path overload: a directory is emptied recursively first.
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for (File file2 : files) {
				deleteFile(file2);
			}
			file.delete();
			return;
		}
		if(file.exists()){
			file.delete();
			LogUtils.e("the deleted file:+"+file.getAbsolutePath(), true);
			return;
		}
	}
	
	/** 
	 * 将图片添加到系统相册 
	 * @param picFile 
	 */  
	public static void addSystemPic(Context context,String picFile) {  
		// The scan broadcast asks the media scanner to index the file, so it shows up in gallery
		// apps.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
	    File file  = new File(picFile);  
	    Uri uri = Uri.fromFile(file);  
	    intent.setData(uri);  
	    context.sendBroadcast(intent);  
	  
	}
	
	/**
     * 计算文件的大小
     * @return
     */
    public static  String getFileSize(long size) {
    	// Picks the unit by size: below 1 KB as bytes, below 1 MB as KB, below 1 GB as "M",
    	// otherwise GB, with at most two decimals. Examples: 500 gives "500 B", 1536 gives "1.5
    	// KB", and 5242880 gives "5 M". The value goes through a float, so very large sizes lose
    	// exact digits.
    	DecimalFormat df = new DecimalFormat("###.##");
        float b = size;
        float mb = b / (1024.0f * 1024.0f);
        if (mb < 1.0f / 1024.0f) {
            return String.valueOf(df.format(b)) + " B";
        }
        if (mb < 1.0f) {
            return String.valueOf(df.format(b / 1024.0f)) + " KB";
        }
        if (mb < 1024.0f) {
            return String.valueOf(df.format(mb)) + " M";
        }
        return String.valueOf(df.format(b / (1024.0f * 1024.0f * 1024.0f))) + " GB";
    }
    
	/**
	 * 打开apk文件
	 * 
	 * @param context
	 * @param path
	 */
	public static void InstallAPK(Context context, String path) {
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer, which opens the
		// file URI as an Android package.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 卸载一个应用程序
	 * 
	 * @param packageName
	 */
	public static void uninstallAPK(Context context, String packageName) {
		// The "package:" URI names the app that the system uninstall screen offers to remove. No
		// new-task flag is set, so the context must be an Activity.
		Intent uninstall = new Intent(Intent.ACTION_DELETE);
		uninstall.setData(Uri.parse("package:" + packageName));
		context.startActivity(uninstall);
	}
	
	/**
	 * 打开程序外部浏览器，打开html文件
	 * 
	 * @param context
	 * @param path
	 *            文件路径
	 */
	public static void openHtmlFile(Context context, String path) {
		Uri uri = Uri.parse(path).buildUpon()
				.encodedAuthority("com.android.htmlfileprovider")
				.scheme("content").encodedPath(path).build();
		Intent intent=new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/html");
		context.startActivity(intent);
	}
	
	/**
	 * 打开图片
	 * 
	 * @param context
	 * @param path
	 */
	public static void openImageFile(Context context, String path) {
		Intent imageintent = new Intent(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setDataAndType(Uri.fromFile(new File(path)),
						"image/*");
		context.startActivity(imageintent);
	}

	/**
	 * 打开PDF
	 * 
	 * @param context
	 * @param path
	 */
	public static void openPdfFile(Context context, String path) {
		// Same pattern as openImageFile, with the PDF MIME type.
		Intent pdfintent = new Intent(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setDataAndType(Uri.fromFile(new File(path)),
						"application/pdf");
		context.startActivity(pdfintent);
	}

	/**
	 * 打开音频
	 * 
	 * @param context
	 * @param path
	 */
	public static void openAudioFile(Context context, String path) {
		// CLEAR_TOP is set instead of NEW_TASK, so the context must be an Activity. The two int
		// extras are passed as-is for the receiving player to read.
		Intent audioIntent = new Intent(Intent.ACTION_VIEW)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("oneshot", 0)
				.putExtra("configchange", 0)
				.setDataAndType(Uri.fromFile(new File(path)),
						"audio/*");
		context.startActivity(audioIntent);
	}

	/**
	 * 打开CHM
	 * 
	 * @param context
	 * @param path
	 */
	public static void openChmFile(Context context, String path) {
		// No new-task flag is set, so the context must be an Activity.
		Intent chmintent = new Intent(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.setDataAndType(Uri.fromFile(new File(path)),
						"application/x-chm");
		context.startActivity(chmintent);
	}

	/**
	 * 打开文本文件
	 * 
	 * @param context
	 * @param pathOrSql
	 *            ：路径或者sql语句
	 * @param isPath
	 *            ：true 是路径，false sql
	 */
	public static void getTextFileIntent(Context context, String pathOrSql,
			boolean isPath) {
		
		Uri uri = null;
		
		// false treats the text as a ready URI string, such as a content URI; true wraps it as a
		// file path.
		if (!isPath) {
			uri = Uri.parse(pathOrSql);
		}else{
			uri = Uri.fromFile(new File(pathOrSql));
		}

		Intent textIntent = new Intent(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setDataAndType(uri, "text/plain");
		context.startActivity(textIntent);
	}

	/**
	 * 打开word文件
	 * 
	 * @param context
	 * @param path
	 */
	public static void openWordFile(Context context, String path) {
		
		// Like openChmFile, this sets no new-task flag and needs an Activity context.
		Intent wordIntent = new Intent(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.setDataAndType(Uri.fromFile(new File(path)),
						"application/msword");
		context.startActivity(wordIntent);
	}

	/**
	 * 打开Excel文件
	 * 
	 * @param context
	 * @param path
	 */
	public static void openExcelFile(Context context, String path) {
		
		// Same pattern as openPdfFile, with the Excel MIME type.
		Intent excelIntent = new Intent(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setDataAndType(Uri.fromFile(new File(path)),
						"application/vnd.ms-excel");
		context.startActivity(excelIntent);
	}

	/**
	 * 打开PPT文件
	 * 
	 * @param context
	 * @param path
	 */
	public static void openPPTFile(Context context, String path) {
		
		// Same pattern as openPdfFile, with the PowerPoint MIME type.
		Intent pptIntent = new Intent(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setDataAndType(Uri.fromFile(new File(path)),
						"application/vnd.ms-powerpoint");
		context.startActivity(pptIntent);
	}

}
