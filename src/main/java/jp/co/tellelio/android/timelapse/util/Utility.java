/*
 * Gathers stateless static helpers for a time-lapse camera app: storage discovery and file
 * operations, media-store registration and lookups, package metadata, mapping of camera effect and
 * white-balance names, bitmap scaling and size sorting, time formatting, sound playback and a
 * YouTube stream URL lookup. The only state these methods touch lives outside the class, in the
 * file system, the media content provider, system services or the alarm stream volume.
 * getStoragePaths reads candidate mount points from the vold configuration and keeps only those
 * that isMounted finds in /proc/mounts. getFxName and getWbName rewrite camera parameter values
 * into display labels in place, and getFxDefinition and getWbDefinition turn a label in either
 * language back into the parameter value. getUrlVideoRTSP depends on extractYoutubeId for the
 * video id.
 */
package jp.co.tellelio.android.timelapse.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.tellelio.android.timelapse.SettingsActivity;
import jp.co.tellelio.android.timelapse.common.LicenseChecker;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utility {
	
	private static final String TAG = Utility.class.getSimpleName();
	
	//ソート順序（昇順・降順）
	public static final int DESC = -1;
	/**
	 * ASC and DESC are the multipliers passed as order to sort. The comparator result is
	 * multiplied by them, so DESC flips every sign and reverses the order.
	 */
	public static final int ASC = 1;
	
	// Googleプレイサービス関連
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Connect インターネット接続判定
	 * 
	 */
	public static boolean isConnect( Context context)
	{
		// Stays false when context is null, so a null context reports no connection instead of
		// throwing.
		boolean intentConnectStatus = false;

		if( context != null)
		{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, and that counts as not
			// connected. A network that exists but is still connecting also counts as not
			// connected.
			intentConnectStatus = ( ni != null && ni.isConnected());
		}

		return( intentConnectStatus);
	}
	
	/**
	 * 内部ストレージと外部ストレージのパス取得
	 * @return List<String>
	 */
	public static List<String> getStoragePaths(){

        Scanner scanner = null;
        // Holds mount points in first-seen order with duplicates dropped. It is filtered against
        // /proc/mounts only after the whole file has been read.
        final List<String> mountList = new ArrayList<String>();
        try {
           // Each dev_mount or fuse_mount line is read as whitespace-separated fields, and the
           // third field (index 2) is the mount point. Tabs become spaces first so that split(" +")
           // also separates tab-delimited fields, and a run of blanks counts as one separator. If the
           // file is missing, the list stays empty.
           scanner = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
           while( scanner.hasNextLine()){
               String line = scanner.nextLine();
               if( line.startsWith("dev_mount") || line.startsWith("fuse_mount")){
                   String[] mountUnit = line.replaceAll("\t", " ").split(" +");
                   String path = mountUnit[2];
                   // A mount point that appears on several lines is kept once.
                   if( !mountList.contains(path)){
                       mountList.add(path);
                   }
               }
           }
        } catch (FileNotFoundException e){
        } finally {
            if( scanner != null){
                scanner.close();
            }
        }
        // Entries that are not currently mounted are removed. The i-- makes the loop re-examine
        // the same index after remove shifts the later entries left, so no element is skipped. For
        // example, with [a, b, c] and a unmounted, a is removed at i=0, i goes to -1 and then back
        // to 0, and b is checked next.
        for( int i=0; i < mountList.size(); i++){
            if( !isMounted(mountList.get(i))){
                mountList.remove(i--);
            }
        }
        return mountList;
	}
	
	/**
	 * マウント判定関数
	 * @param path
	 * @return boolean
	 */
	public static boolean isMounted(String path) {
        Scanner scanner = null;
        // Stays false unless some line's mount point equals path exactly, so a prefix or a
        // subdirectory of a mount point does not count.
        boolean isMounted = false;
        try {
            File file = new File("/proc/mounts");
            scanner = new Scanner(new FileInputStream(file));
            while( scanner.hasNextLine()){
                // The second field of a mount line is its mount point, and it must equal path.
                String[] fields = scanner.nextLine().split(" ");
                if( fields.length > 1 && fields[1].equals(path)){
                    isMounted = true;
                    // Stops at the first matching line.
                    break;
                }
            }
        } catch (FileNotFoundException e){
            // Unlike the vold file in getStoragePaths, a missing /proc/mounts is rethrown
            // unchecked, so it propagates through getStoragePaths to its caller.
            throw new RuntimeException(e);
        } finally {
            if( scanner != null){
                scanner.close();
            }
        }
        return isMounted;
    }
	
	
	/**
	 * 外部ストレージのパスを取得する
	 * 
	 * @return
	 */
	public static String getStorageDirectory() {
		// Returns the primary external storage root as a path string. The result is not checked
		// for existence or mount state here.
		return Environment.getExternalStorageDirectory().toString();
	}

	
	/**
	 * ディレクトリの生成
	 * 
	 * @return true:ディレクトリが作成された場合,  false:ディレクトリが既に存在した または作成失敗された
	 */
	public static boolean makeDirectory( String path) {
		boolean ret = false;
		
		File dir = new File( path);
		
		//ディレクトリが存在しない
		if ( dir.isDirectory() == false ) {
			// mkdirs also creates any missing parents and returns false on failure. When the
			// directory already exists, this branch is skipped and ret stays false. When a regular
			// file sits at path, isDirectory is false, so mkdirs is attempted and fails.
			ret = dir.mkdirs();
		}
		
		return( ret);
	}
	
	
	/**
	 * 指定したディレクトリ配下のすべてのファイル、ディレクトリを削除する
	 * 
	 * @param path
	 */
	public static void removeDirectory( String path) {
		// Delegates to delete, which removes the directory itself as well as everything inside it.
		File d = new File( path);
		delete( d);
	}

	/**
	 * 指定したFileインスタンスを削除する
	 * 
	 * @param File 指定したディレクトリ配下のすべてのファイル、ディレクトリ
	 */
	public static void delete(File f) {
		// A missing path returns at once, so calling this twice on the same path does nothing the
		// second time.
		if (!f.exists()) {
			return;
		}
		
		if (f.isFile()) {
			f.delete();
		}
		
		if (f.isDirectory()) {
			// Children are deleted depth-first before their parent, because File.delete only
			// removes a directory once it is empty.
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				delete(files[i]);
			}
			// The results of delete are not checked, so an entry that cannot be removed stays in
			// place without any signal to the caller.
			f.delete();
		}
	}
	
	
	/**
	 * 指定したpathがファイルの存在判定
	 * 
	 * @param String
	 * @return boolean
	 */
	public static boolean isExistFile(String fileName) {
		
		File file = new File(fileName);  
		// Also returns true for a directory, since exists does not tell files and directories
		// apart.
		return( file.exists());
		
	}
	
	/**
	 * 指定したpathがディレクトリの存在判定
	 * パスがファイルの場合でも false が返る。
	 * 
	 * @param String
	 * @return boolean
	 */
	public static boolean isExistDir(String dirName) {
		
		File dir = new File(dirName);  
		return( dir.exists() && dir.isDirectory());
		
	}
	
	/**
	 * 指定したpathにあるファイルを削除させる
	 * 
	 * @param String
	 * @return boolean
	 */
	public static boolean removeFile(String fileName) {
		boolean ret = false;
		
		File f = new File(fileName);
		// Only a regular file is deleted. A directory or a missing path returns false. A true
		// result means deletion was attempted, because the result of delete is not inspected.
		if (f.isFile()) {
			f.delete();
			ret = true;
		}
		
		return(ret);
	}
	
	
	/**
	 * 指定したディレクトリにあるファイルの一覧を抽出させ、
	 * すべてファイルを削除させる
	 * 
	 * @param path
	 */
	public static void removeFiles(String path) {
		File d = new File( path);
		File[] files = d.listFiles();
		
		// listFiles returns null when path is not a listable directory, and in that case nothing
		// happens.
		if ( files != null) {
			
			for (File f : files) {
				// Subdirectories are not entered. File.delete fails on a non-empty directory, so
				// only files and empty directories are removed.
				f.delete();
			}
			
		}
		
	}

	/**
	 * ファイルのコピー
	 * 
	 * @param src   コピー元のファイル名
	 * @param dst   コピー先のファイル名
	 * @return      false when the source could not be read or the copy not written
	 */
	public static boolean fileCopy(String src, String dst) {
		FileChannel ic = null;
        FileChannel oc = null;
		try {
			ic = new FileInputStream(src).getChannel();
            oc = new FileOutputStream(dst).getChannel();
            // The FileOutputStream first creates or truncates dst. transferFrom then copies up to
            // ic.size() bytes, writing from position 0 of the destination.
            oc.transferFrom(ic, 0, ic.size());

            // Closing here and again in finally causes no problem, because closing an already
            // closed channel has no effect.
            ic.close();
            oc.close();
            return true;
		} catch (FileNotFoundException e) {
			// A missing source and an unwritable destination both arrive as FileNotFoundException,
			// and both give false.
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			// After a failure the channels opened so far are closed here.
			try {
				if (ic != null) ic.close();
				if (oc != null) oc.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * streamを用いたファイルのコピー
	 * 
	 * @param inStream   入力元のストリーム
	 * @param outStream  出力先のストリーム
	 */
	public static void fileCopyStream(InputStream inStream, OutputStream outStream) throws IOException {

		if (inStream == null) {
			throw new IllegalArgumentException();
		}
		
		if (outStream == null) {
			throw new IllegalArgumentException();
		}
		
		// Uses an 8 KB buffer. read returns -1 only at end of stream. A zero-length read writes
		// nothing and the loop continues.
		final byte[] byteBuf = new byte[1024 * 8];
		for (;;) {
			int length = inStream.read(byteBuf);
			if( length < 0) {
				break;
			}
			outStream.write(byteBuf, 0, length);
		}
		
		// Both streams are closed here, so the caller hands over ownership and must not reuse
		// them. If an IOException is thrown during the copy, this method leaves both streams open.
		inStream.close();
		outStream.flush();
		outStream.close();
		
	}
	
	
	/**
	 * 指定したディレクトリに存在するファイル、ディレクトリの総数を取得
	 * 
	 * @param path
	 * @return
	 */
	public static int getNumberOfFiles(String path) {
		
		File d = new File(path);
		// Counts only direct entries, files and subdirectories alike, without recursing into
		// subdirectories.
		File[] files = d.listFiles();
		
		return( files.length);
	}
	
	
	/**
	 * 指定したディレクトリに存在するファイル、ディレクトリの情報（File[]）を取得
	 * 
	 * @param path
	 * @return File[]
	 */
	public static File[] getFileLists(String path) {
		
		File d = new File(path);
		// Returns the listFiles result unchanged. It is null when path is not a listable
		// directory, and entries come in whatever order the file system gives.
		File[] files = d.listFiles();
		return( files);
	}

	
	/**
	 * 指定したディレクトリに存在するファイル、ディレクトリの名前を取得
	 * 
	 * @param path
	 * @return String[]
	 */
	public static String[] getFileListsAsString(String path) {
		
		File d = new File(path);
		String[] files = d.list();
		// A path that cannot be listed yields a one-element array holding an empty string instead
		// of null, so callers can read element 0 without a null check. An empty directory yields a
		// zero-length array.
		if (files == null) {
			files = new String[] {""};
		}

		return( files);
	}

	
	/**
	 * Bitmap 保存メソッド
	 *
	 * @return filename	ファイル名(フルパス)
	 */
	public static String saveBitmapToStorage(final Bitmap mBitmap, final String path){
		
		String filename = null;
		
		try {
		    final Date date = new Date();
		    // The file name is the local time to the second, so two saves within the same second
		    // target the same name and the second save overwrites the first.
		    final SimpleDateFormat fileName = new SimpleDateFormat("yyyyMMdd_HHmmss");
		    final String s = path + "/";
		    // path must already exist as a directory. Otherwise the stream constructor throws, and
		    // the catch below makes the method return null.
		    final FileOutputStream fos = new FileOutputStream(new File(s,fileName.format(date) + ".jpg"));
		    
		    // Quality 100 is the highest JPEG quality. The boolean returned by compress is not
		    // checked.
		    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    fos.close();
		    
		    // The returned path is rebuilt from the same Date object, so it names the file just
		    // written. Any exception, including one caused by a null bitmap, is logged and leaves
		    // the result null.
		    filename = s + fileName.format(date) + ".jpg";
		} catch (Exception e) {
		    Log.e("Error", "" +e.toString());
		}
		
		return filename;
	}
	
	
	/**
	 * ミリ秒を分秒表示に変更する 
	 * @param  now     秒表記にするミリ秒
	 * @return text    ミリ秒表記
	 */
	public static String formatText(long now){

		// The long is narrowed to int, so values above Integer.MAX_VALUE milliseconds wrap around
		// before any arithmetic happens.
		int msec = (int)now;
		
		// Minutes are not reduced modulo 60, and the hour field is always 00. For example,
		// 3,725,004 ms gives min 62, sec 5 and msec 4, producing 00:62:05.004.
		final int min = msec / 60000;
		int msec_r = msec - 60000 * min;
		final int sec = msec_r / 1000;
		msec_r -= sec * 1000;
		int msec_v = msec_r;
		
		//時間（常にゼロ）
		String text = String.format("%1$02d:", 0);
		
		//分
		text = text + String.format("%1$02d:", min);
		
		//秒
		if (sec < 10) {
			// Seconds get their leading zero here by hand, while milliseconds are padded to three
			// digits by the format below.
			text += "0";
		}
		
		text += sec + ".";    

		text += String.format("%1$03d", msec_v);

		return text;
	}

	
	/**
	 * 指定したコンテンツ(画像,動画,音楽)をAndroid端末のDBに登録する。
	 * file は存在するが DB に登録されていない場合に登録を実行させるメソッドになる
	 * 
	 * @param context         アプリケーションコンテキスト
	 * @param filename        登録するファイル名
	 * @param mime_type       MIME TYPE
	 * @param scanListener    スキャン完了リスナー
	 * 
	 */
	public static void registFileToContentProvider(
			Context context,
			final String filename, final String mime_type,
			MediaScannerConnection.OnScanCompletedListener scanListener){
		
		// Wraps the single path and MIME type in one-element arrays. The scan runs asynchronously,
		// and scanListener is called once it completes.
		MediaScannerConnection.scanFile(context, 
				new String[]{
					filename 
				},
				new String[]{   
					mime_type
				}, scanListener);
	}
	

	/**
	 * 指定したコンテンツ(画像,動画,音楽)をAndroid端末のDBに登録する。
	 * file は存在するが DB に登録されていない場合に登録を実行させるメソッドになる
	 * 
	 * @param context         アプリケーションコンテキスト
	 * @param filename        登録するファイル名の配列
	 * @param mime_type       MIME TYPE の配列
	 * @param scanListener    スキャン完了リスナー
	 * 
	 */
	public static void registFilesToContentProvider(
			Context context,
			final String [] filename, final String [] mime_type,
			MediaScannerConnection.OnScanCompletedListener scanListener){
		
		// filename and mime_type are passed through as parallel arrays, so entry i of each
		// describes the same file.
		MediaScannerConnection.scanFile(context, 
				filename,
				mime_type, scanListener);
	}
	
	
	/**
	 * 指定したファイルをコンテンツプロバイダから削除する。
	 * 
	 * @param context
	 * @param filename
	 * 
	 */
	public static void removeFileFromContentProvider(Context context, final String filename) {
		//コンテントリゾルバーを取得します。
		final ContentResolver cr = context.getContentResolver();
		//動画用のContentProviderを指しています。
		cr.delete(
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI
			//_dataが指定したパスと一致する動画を削除対象とします。
			, MediaStore.Video.Media.DATA + "=?"
			//パスの実値を入れます。
			, new String[]{filename
		});
	}
	
	
	/**
	 * 動画Uriからコンテントコンテンツのuriに変換する
	 * 
	 * @param context  アプリケーションコンテキスト情報
	 * @param srcUri  変換するUri(動画uriが合致する)
	 * @return contenturi  変換後のuri
	 */
	public static Uri fileUri2contentUri(final Context context, final Uri srcUri){
		Uri uri = null;
		final Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		final String[] proj = {MediaStore.Video.Media._ID};
		// LIKE receives the raw path as its pattern with no wildcard added. It therefore matches
		// the stored path, except that % or _ inside the path act as wildcards and SQLite's LIKE
		// ignores ASCII case.
		final String sel = MediaStore.Video.Media.DATA + " LIKE ?";
		final String[] selArgs = new String[]{srcUri.getPath()};
		
		final ContentResolver contentResolver = context.getContentResolver();
		
		long id;
		try{
			// Any exception thrown in this block, including one from a null cursor, is swallowed
			// below and leaves uri null.
			Cursor cur = contentResolver.query(baseUri, proj, sel, selArgs, null);
			
			// When no row matches, the cursor is closed and the result stays null.
			if (!cur.moveToFirst()) {
				cur.close();
				return null;
			}
	
			// When several rows match, only the first one is used.
			int cidx = cur.getColumnIndex(proj[0]);
			id = cur.getLong( cidx);
			cur.close();
			
			// Appends the row id to the video collection URI. For example, id 42 gives the
			// collection URI followed by /42.
			uri = Uri.parse(baseUri.toString() + "/" + id);
			
		}catch(Exception e){
			
		}
		return(uri);
	}
	
	
	/**
	 * Reads the _data column of uri through the content resolver. uri must identify a single media
	 * row, and DATA resolves to the same column name for every media type. Unlike
	 * fileUri2contentUri, a query exception propagates to the caller.
	 */
	public static String getFilePath(final Context context, final Uri uri) {
        final ContentResolver cr = context.getContentResolver();
        final String[] column = { MediaStore.Images.Media.DATA };
        final Cursor cursor = cr.query(uri, column, null, null, null);
        // No row gives null.
        final String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        
        return path;
    }
	
	
	/**
	 * パッケージ名取得
	 * 
	 * @param context
	 *            コンテキスト
	 * @return パッケージ名
	 */
	public static String getPackageName(final Context context) {
		final PackageManager pm = context.getPackageManager();
		String packageName = "";

		try {
			// Returns the name PackageManager records for this app's own package. On
			// NameNotFoundException the stack trace is printed and the empty string is returned.
			final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			packageName = packageInfo.packageName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageName;
	}


	/**
	 * バージョンコード取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return バージョンコード
	 */
	public static int getVersionCode(final Context context) {
		final PackageManager pm = context.getPackageManager();
		// Stays 0 if the package lookup fails.
		int versionCode = 0;

		try {
			final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}


	/**
	 * バージョン名取得
	 *
	 * @param context
	 *            コンテキスト
	 * @return バージョン名
	 */
	public static String getVersionName(final Context context) {

		// A LicenseChecker is constructed on every call before the lookup, and the instance is not
		// kept.
		new LicenseChecker(context);
		final PackageManager pm = context.getPackageManager();
		// Stays the empty string if the package lookup fails.
		String versionName = "";

		try {
			final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * アプリケーションをアップデートした日付を取得
	 *
	 * @param context
	 *            コンテキスト
	 */
	public static long getLastUpdateTime(final Context context) {
		final PackageManager pm = context.getPackageManager();
		long versionLastUpdateTime = 0;
		
		try {
			final PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), 0);
			// lastUpdateTime is in milliseconds since the epoch. 0 is returned if the lookup
			// fails.
			versionLastUpdateTime = packageInfo.lastUpdateTime;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionLastUpdateTime;
	}
	
	
	/**
	 * 取得可能な画像効果のリンク（内部名称＝＞表示名）
	 * static int getFxName(List<String> list)
	 */
	public static int getFxName(List<String> fxList) {

        // The default locale is read once. Japanese labels are used only when it equals
        // Locale.JAPAN (ja_JP), so plain ja without a country gets the English labels.
        final Locale locale = Locale.getDefault();

        // Rewrites the list in place. A value with no mapping is left as its raw parameter string,
        // and getFxDefinition maps such a string back to EFFECT_NONE.
        for(int i=0; i<fxList.size(); i++) {
            final String str = fxList.get(i);
            if(str.equals(Camera.Parameters.EFFECT_NONE)){
            	fxList.set(i,  (Locale.JAPAN.equals(locale)) ? "なし" : "NONE");
            	
            } else if(str.equals(Camera.Parameters.EFFECT_MONO)){
            	fxList.set(i,  (Locale.JAPAN.equals(locale)) ? "モノクロ" : "MONOCHROME");
            	
            } else if(str.equals(Camera.Parameters.EFFECT_NEGATIVE)){
            	fxList.set(i,  (Locale.JAPAN.equals(locale)) ? "ネガ" : "NEGATIVE");
            	
            } else if(str.equals(Camera.Parameters.EFFECT_SOLARIZE)){
            	fxList.set(i,  (Locale.JAPAN.equals(locale)) ? "ソラリゼーション" : "SOLARIZATION");
            	
            } else if(str.equals(Camera.Parameters.EFFECT_SEPIA)){
            	fxList.set(i,  (Locale.JAPAN.equals(locale)) ? "セピア" : "SEPIA");
            	
            } else if(str.equals(Camera.Parameters.EFFECT_POSTERIZE)){
            	fxList.set(i,  (Locale.JAPAN.equals(locale)) ? "ポスタライズ" : "POSTERIZE");
            	
            } else if(str.equals(Camera.Parameters.EFFECT_WHITEBOARD)){
            	fxList.set(i,  (Locale.JAPAN.equals(locale)) ? "白板" : "WHITEBOARD");
            	
            } else if(str.equals(Camera.Parameters.EFFECT_BLACKBOARD)){
            	fxList.set(i,  (Locale.JAPAN.equals(locale)) ? "黒板" : "BLACKBOARD");
            	
            } else if(str.equals(Camera.Parameters.EFFECT_AQUA)){
            	fxList.set(i,  (Locale.JAPAN.equals(locale)) ? "アクア" : "AQUA");
            	
            }
        }
        
        // The return value is always 0 and carries nothing. The result is the mutated list.
        return 0;
    }
	
	
	/**
	 * 画像効果取得（表示名=>内部名称変換）
	 * static String getFxDefinition(String fxName)
	 */
	public static String getFxDefinition(final String fxName) {

        // Accepts a label in either language whatever the current locale, and falls back to
        // EFFECT_NONE for an unknown name. A null name throws NullPointerException.
        String define = Camera.Parameters.EFFECT_NONE;

        if(fxName.equals("なし") || fxName.equals("NONE")){
            define = Camera.Parameters.EFFECT_NONE;
        } else if(fxName.equals("モノクロ") || fxName.equals("MONOCHROME")){
            define = Camera.Parameters.EFFECT_MONO;
        } else if(fxName.equals("ネガ") || fxName.equals("NEGATIVE")){
            define = Camera.Parameters.EFFECT_NEGATIVE;
        } else if(fxName.equals("ソラリゼーション") || fxName.equals("SOLARIZATION")){
            define = Camera.Parameters.EFFECT_SOLARIZE;
        } else if(fxName.equals("セピア") || fxName.equals("SEPIA")){
            define = Camera.Parameters.EFFECT_SEPIA;
        } else if(fxName.equals("ポスタライズ") || fxName.equals("POSTERIZE")){
        	define = Camera.Parameters.EFFECT_POSTERIZE;
        } else if(fxName.equals("白板") || fxName.equals("WHITEBOARD")){
        	define = Camera.Parameters.EFFECT_WHITEBOARD;
        } else if(fxName.equals("黒板") || fxName.equals("BLACKBOARD")){
        	define = Camera.Parameters.EFFECT_BLACKBOARD;
        } else if(fxName.equals("アクア") || fxName.equals("AQUA")){
        	define = Camera.Parameters.EFFECT_AQUA;
        }

        return define;
    }
	
	
	/**
	 * 取得可能なホワイトバランスのリンク（内部名称＝＞表示名）
	 * static int getWbName(List<String> list)
	 */
	public static int getWbName(List<String> wbList) {

        final Locale locale = Locale.getDefault();

        // Follows the same scheme as getFxName: an in-place rewrite to labels chosen by locale,
        // with unmapped values left unchanged.
        for(int i=0; i<wbList.size(); i++) {
            final String str = wbList.get(i);
            if(str.equals(Camera.Parameters.WHITE_BALANCE_AUTO)){
            	wbList.set(i,  (Locale.JAPAN.equals(locale)) ? "自動" : "AUTO");
            	
            } else if(str.equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)){
            	wbList.set(i,  (Locale.JAPAN.equals(locale)) ? "曇り空" : "CLOUDY DAYLIGHT");
            	
            } else if(str.equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)){
            	wbList.set(i,  (Locale.JAPAN.equals(locale)) ? "屋外" : "DAYLIGHT");
            	
            } else if(str.equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)){
            	wbList.set(i,  (Locale.JAPAN.equals(locale)) ? "蛍光灯" : "FLUORESCENT");
            	
            } else if(str.equals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT)){
            	wbList.set(i,  (Locale.JAPAN.equals(locale)) ? "白熱灯" : "INCANDESCENT");
            	
            } else if(str.equals(Camera.Parameters.WHITE_BALANCE_SHADE)){
            	wbList.set(i,  (Locale.JAPAN.equals(locale)) ? "陰影" : "SHADE");
            	
            } else if(str.equals(Camera.Parameters.WHITE_BALANCE_TWILIGHT)){
            	wbList.set(i,  (Locale.JAPAN.equals(locale)) ? "夕暮れ" : "TWILIGHT");
            	
            } else if(str.equals(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT)){
            	wbList.set(i,  (Locale.JAPAN.equals(locale)) ? "電球" : "WARM FLUORESCENT");
            	
            }
        }
        
        // Always 0. Callers read the mutated wbList.
        return 0;
    }
	
	
	/**
	 * ホワイトバランス取得（表示名=>内部名称変換）
	 * static String getWbDefinition(String wbName)
	 */
	public static String getWbDefinition(final String fxName) {

        // Inverse of getWbName, with unknown labels falling back to WHITE_BALANCE_AUTO. Labels
        // must match exactly, so multi-word labels keep their single space, as in CLOUDY DAYLIGHT.
        String define = Camera.Parameters.WHITE_BALANCE_AUTO;

        if(fxName.equals("自動") || fxName.equals("AUTO")){
        	define = Camera.Parameters.WHITE_BALANCE_AUTO;
        } else if(fxName.equals("曇り空") || fxName.equals("CLOUDY DAYLIGHT")){
        	define = Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT;
        } else if(fxName.equals("屋外") || fxName.equals("DAYLIGHT")){
        	define = Camera.Parameters.WHITE_BALANCE_DAYLIGHT;
        } else if(fxName.equals("蛍光灯") || fxName.equals("FLUORESCENT")){
        	define = Camera.Parameters.WHITE_BALANCE_FLUORESCENT;
        } else if(fxName.equals("白熱灯") || fxName.equals("INCANDESCENT")){
        	define = Camera.Parameters.WHITE_BALANCE_INCANDESCENT;
        } else if(fxName.equals("陰影") || fxName.equals("SHADE")){
        	define = Camera.Parameters.WHITE_BALANCE_SHADE;
        } else if(fxName.equals("夕暮れ") || fxName.equals("TWILIGHT")){
        	define = Camera.Parameters.WHITE_BALANCE_TWILIGHT;
        } else if(fxName.equals("電球") || fxName.equals("WARM FLUORESCENT")){
        	define = Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT;
        }

        return define;
    }
	

	/**
	 * Bitmapのリサイズ
	 */
	public static Bitmap resizeBitmap(final Bitmap src, final int dstWidth, final int dstHeight ){
		final int srcWidth = src.getWidth();
		final int srcHeight = src.getHeight();
		
		final Matrix matrix = new Matrix();
		// The larger of the two ratios is used, so the result covers at least dstWidth by
		// dstHeight and overshoots in the other dimension. For example, 400x300 scaled toward
		// 200x200 takes max(0.5, 0.667) = 0.667 and gives about 267x200.
		final float scale = Math.max( 
				(float)dstWidth/(float)srcWidth,
				(float)dstHeight/(float)srcHeight ); //縦横比は固定のままScale値を求める. すべての画面をBitmapから埋めるようにする。
		matrix.postScale(scale, scale);
	
		// Passing true for filter smooths the scaled pixels. The source bitmap is left as it is.
		return Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
	}
	
	
	/**
	 * List<Size>クラスの平方数による昇順・降順ソート
	 * 
	 * @param list    ソート対象のList<Size>
	 * @param order   ソート順序(1:昇順,-1:降順)
	 */
	static public void sort(final List<Camera.Size> list, final int order){
		
		Collections.sort(list, new Comparator<Camera.Size>(){
			@Override
			public int compare(final Camera.Size lhs, final Camera.Size rhs) {
				// Compares by pixel area and multiplies by order, so 1 sorts smallest first and -1
				// largest first. Sizes with equal area keep their input order because
				// Collections.sort is stable. For example, with -1, 800x600 (480000) comes before
				// 640x480 (307200).
				return new Integer(lhs.width * lhs.height).compareTo(rhs.width * rhs.height) * order;
			}
		});
	}


	/**
	 * 指定された端末がタブレット端末かどうかを判定して、 結果を返す。
	 * 
	 * @return true:タブレット端末, false:タブレット端末以外
	 */
	public static boolean isTabletDevice(final Context activityContext) {
		
		// Only the xlarge screen-size bucket can qualify. Large or smaller screens return false
		// without any density check.
		boolean xlarge =
				(activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)  
				== Configuration.SCREENLAYOUT_SIZE_XLARGE;
		
		if (xlarge) {
			DisplayMetrics metrics = new DisplayMetrics();
			
			try{
				// A non-Activity context throws ClassCastException at this cast, before the
				// metrics are filled in.
				final Activity activity = (Activity)activityContext;
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
				// With real metrics, medium, high, TV and xhigh densities return true. Any other
				// density, such as low, falls through to false.
				if( (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) 
					|| (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
					|| (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
					|| (metrics.densityDpi == DisplayMetrics.DENSITY_TV) ){
					return true;
				} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
					return true;
				}
			}catch(ClassCastException e){
				// Activity 以外のコンテキストでは取得前の metrics で判定する
				if( (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) 
					|| (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
					|| (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
					|| (metrics.densityDpi == DisplayMetrics.DENSITY_TV) 			
					||(metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) ){
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * バイブレーション再生（現在は何も行わない）
	 * 
	 * @param context
	 */
	public static void vibrate(final Context context) {
	}
	
	
	/**
	 * 通知音再生（現在は何も行わない）
	 * 
	 * @param context
	 */
	public static void notificationSoundPlay(final Context context){
	}
	
	/**
	 * SE再生
	 * 
	 * @param context
	 * @param soundPool
	 * @param soundId
	 */
	public static void soundPlay(final Context context, final SoundPool soundPool, int soundId){
		// A true setting means the silent shutter is on, so the sound plays only when it is false.
		boolean isEnable = SettingsActivity.getSilentShutterSound(context);
		if(!isEnable){
			final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	
			// 設定された音量値を控える
			final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			
			// 最大値に設定する
			final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			// The alarm stream is raised to its maximum around the play call and then set back to
			// the saved level. Flag 0 shows no volume UI. The play arguments are 0.6 for both
			// channels, priority 0, no loop and normal rate, and soundId must come from a load on
			// the same soundPool.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
			
			// SEの再生
			soundPool.play(soundId, 0.6f, 0.6f, 0, 0, 1.0f);
			// 設定されていた音量値へ戻す
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
		}
	}

	/**
	 * ミリ秒を秒に変換する
	 * @param milliseconds
	 */
	public static double getMillisecondsToSecond(long milliseconds){
		// Uses floating-point division so the fraction is kept. For example, 1500 gives 1.5.
		return (double)milliseconds/(double)1000;
	}

	/**
	 * フォーマット変換(ミリ秒 => 時間表記)
	 * @param time
	 * @return
	 */
	public static String convertLong2TimeString(long time) {
		// At one hour or more the result is HH:MM:SS, at one minute or more MM:SS, and below that
		// S.Tsec. For example, 3,725,400 ms gives 01:02:05, 65,400 ms gives 01:05 and 5,400 ms
		// gives 5.4sec. Hours are not capped.
		final long hour = time / (60 * 60 * 1000);
		final long min = (time % (60 * 60 * 1000)) / 1000 / 60 % 60;
		final long sec = (time % (60 * 60 * 1000 * 60)) / 1000 % 60;
		// Holds tenths of a second, truncated and not rounded. For example, 5,460 ms gives 4.
		final long msec = (time % 1000 ) / 100;
		String durationTime;
		//時間
		if ( hour > 0 ) {
			durationTime = String.format("%02d:%02d:%02d", hour, min, sec);
		//分
		} else if ( min > 0 ) {
			durationTime = String.format("%02d:%02d", min, sec);
		//秒
		} else {
			durationTime = String.format("%d.%dsec", sec, msec);
		}

		return durationTime;
	}
	
	
	/**
	 * Returns the text from the last dot onward, dot included, so photo.jpg gives .jpg and a name
	 * without a dot gives the empty string. A dot in a directory part also counts, so dir.d/file
	 * gives .d/file.
	 */
	public static String getExtensionFromFilename(final String filename) {
		String ext = "";
		
		final int i = filename.lastIndexOf('.');
		if (i < 0) {
			return ext;
		}
		
		return filename.substring(i, filename.length());
	}
	
	
	 /**
	  * Fetches the feed entry for the video id, parses it as XML and walks its media:content
	  * elements. An element with yt:format and url makes that url the candidate, and the first
	  * element whose yt:format is 1 returns the current candidate at once. Otherwise the last
	  * candidate is returned, and the input URL is returned when no element qualifies or any step
	  * fails.
	  */
	 public static String getUrlVideoRTSP(final String urlYoutube) {
    	/*
    	 * Get Youtube api
    	 */
    	String realUrl;
    	
        try {
            String gdy = "http://gdata.youtube.com/feeds/api/videos/";
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Refuses documents that carry a DOCTYPE. When the parser does not support that
                // feature, it throws ParserConfigurationException and entity-reference expansion
                // is turned off instead.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                dbf.setExpandEntityReferences(false);
            }
            DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
            // extractYoutubeId may return null, and string concatenation then appends the text
            // null to the request URL.
            String id = extractYoutubeId(urlYoutube);
            URL url = new URL(gdy + id);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The connection uses default settings. Any network or parse failure reaches the catch
            // below, which falls back to urlYoutube.
            Document doc = documentBuilder.parse(urlConnection.getInputStream());
            
            Element el = doc.getDocumentElement();
            NodeList list = el.getElementsByTagName("media:content");
            String cursor = urlYoutube;
            
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node != null) {
                    NamedNodeMap nodeMap = node.getAttributes();
                    // Copies each element's attributes into a map so they can be looked up by
                    // name, whatever their order.
                    HashMap<String, String> maps = new HashMap<String, String>();
                    for (int j = 0; j < nodeMap.getLength(); j++) {
                        Attr att = (Attr) nodeMap.item(j);
                        maps.put(att.getName(), att.getValue());
                    }
                    if (maps.containsKey("yt:format")) {
                        String f = maps.get("yt:format");
                        if (maps.containsKey("url")) {
                            cursor = maps.get("url");
                        }
                        if (f.equals("1"))
                            return cursor;
                    }
                }
            }
            
            realUrl = cursor;
            
        } catch (Exception e) {
        	Log.e("Get Url Video RTSP Exception======>>", e.toString());
        	realUrl = urlYoutube;
        }
        return realUrl;
    }
    
    /**
     * Takes the value of the v query parameter, using the last one if it repeats. With no query, a
     * URL containing embed yields the text after its final slash, so a path ending in /embed/abc
     * gives abc. An exception, such as a v entry without =, is logged, and id keeps whatever was
     * found before it.
     */
    protected static String extractYoutubeId(final String url) throws MalformedURLException {
    	String id = null;
    	
        try {
            final String query = new URL(url).getQuery();
            if (query != null) {
                final String[] param = query.split("&");
                for (String row : param) {
                    final String[] param1 = row.split("=");
                    if (param1[0].equals("v")) {
                        id = param1[1];
                    }
                }
            } else {
                if (url.contains("embed")) {
                    id = url.substring(url.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception ex) {
        	Log.e("Exception", ex.toString());
        }
        
        return id;
    }
    
    
    /*
	 * Check Google Play Services
	 * */
	public static boolean checkPlayServices(final Context context) {
		// context is cast to Activity whenever the error is user-recoverable, so it must be an
		// Activity in that case. The dialog reports back to that activity with
		// PLAY_SERVICES_RESOLUTION_REQUEST as the request code.
		boolean isAvailable = true;
		final int resultCode = 
			GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(
						resultCode, 
						(Activity)context,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			// False for every non-success code, whether or not a dialog was shown.
			isAvailable = false;
		}
		return isAvailable;
	}
	
	
	
	
	/**
	 * A raw Comparator that orders any Comparable values and uses sort as a sign multiplier.
	 * Because nulls are scaled too, ascending puts nulls last and descending puts them first. For
	 * example, [b, null, a] sorts to a, b, null ascending and to null, b, a descending.
	 */
	public static class StringComparator implements Comparator {

	    /** 昇順 */
	    public static final int ASC = 1;


	    /** 降順 */
	    public static final int DESC = -1;


	    /**
	     * Defaults to ascending. Any other value scales every result, and 0 makes every pair
	     * compare equal.
	     */
	    private int sort = 1;


	    public StringComparator() {

	    }


	    /**
	     * Expects ASC or DESC from this class. A larger magnitude does not change the ordering,
	     * only the size of the returned values.
	     */
	    public StringComparator(int sort) {
	        this.sort = sort;
	    }


	    @Override
	    public int compare(Object arg0, Object arg1) {

	        // Non-null arguments must be Comparable, or an IllegalArgumentException is thrown before
	        // any comparison. Nulls sort after the rest in ascending order.
	        if ((arg0 != null && !(arg0 instanceof Comparable)) || (arg1 != null && !(arg1 instanceof Comparable))) {
	            throw new IllegalArgumentException("arg0 & arg1 must implements interface of " + Comparable.class.getName() + ".");
	        }

	        // 正順・逆順のソートに対応するため、比較結果に対して所定の値を乗じる。
	        return (arg0 == null && arg1 == null)
	                ? 0
	                : arg0 == null
	                    ? 1 * sort
	                    : arg1 == null
	                        ? -1 * sort
	                        : ((Comparable) arg0).compareTo((Comparable) arg1) * sort;
	    }

	}

}
