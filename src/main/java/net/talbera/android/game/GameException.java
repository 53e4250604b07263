/*
 * Unchecked exception carrying a numeric error code, an appended detail message, the cause's text,
 * and context stored in static fields. log records the running class and method and setVersion
 * records the app version; these statics are shared by every instance, so each message shows
 * whatever was set last. getMessage joins code, details, cause text, class.method and version,
 * separated by tabs. Because it extends RuntimeException, a catch of Exception also catches it, as
 * the wrapping in FileStorage does.
 */
package net.talbera.android.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 例外クラス。エラーコード、詳細コード、詳細メッセージを持つ。
 * 
 */
public class GameException extends RuntimeException {
	public static final long serialVersionUID = 1L;

	// エラーメッセージ
	public String errMsg = "";

	public String debugErrMsg = "";

	public int errorCode;

	// 実行中のクラス名、メソッド名
	public static String execClassName = "";

	public static String execMethodName = "";

	public static String version = "";

	// 例外エラーコードの定義
	/**
	 * エラー無し。正常状態を表す。
	 */
	public static final int ERR_NONE = 0;

	/**
	 * 想定外のエラー。
	 */
	public static final int ERR_UNEXPECTED_ERROR = 1;

	/**
	 * ファイル読み込みエラー。
	 */
	public static final int ERR_FILE_LOAD_ERROR = 2;

	/**
	 * ファイル書き込みエラー。
	 */
	public static final int ERR_FILE_SAVE_ERROR = 3;

	/**
	 * サウンドロードエラー。
	 */
	public static final int ERR_SOUND_LOAD_ERROR = 4;

	/**
	 * BGMロードエラー。
	 */
	public static final int ERR_BGM_LOAD_ERROR = 5;

	/**
	 * SEロードエラー。
	 */
	public static final int ERR_SE_LOAD_ERROR = 6;

	/**
	 * イメージロードエラー。
	 */
	public static final int ERR_IMAGE_LOAD_ERROR = 7;

	/**
	 * ネットワーク接続エラー。
	 */
	public static final int ERR_NET_CONNECTOR_ERROR = 8;

	/**
	 * パーミッションエラー。
	 */
	public static final int ERR_PERMISSION_ERROR = 9;

	public static final int ERR_UTN = 10;

	/**
	 * リソースロードエラー。
	 */
	public static final int ERR_RESOURCE_LOAD_ERROR = 11;

	/**
	 * 例外エラーコードからコンストラクションするコンストラクタ。
	 * 
	 * @param errorCode
	 */
	public GameException(int errorCode) {
		// errMsg stays empty until addDetailCode or addDetailMessage is called.
		this.errorCode = errorCode;
		StringBuffer sb = new StringBuffer(errMsg);
		sb.append(":");
		sb.append(errorCode);
	}

	/**
	 * Exceptionからコンストラクションするコンストラクタ。
	 * 
	 * @param t
	 * @param errorCode
	 */
	public GameException(Throwable t, int errorCode) {
		this(errorCode);
		// t must be non-null; its toString gives its class name and message.
		debugErrMsg = t.toString();
	}

	/**
	 * 実行中のクラス名とメソッド名を記録するメソッド。
	 * 
	 * @param obj
	 * @param methodName
	 */
	public static void log(Object obj, String methodName) {
		// obj must be non-null; the runtime class name is stored, so a subclass instance records
		// the subclass.
		execClassName = obj.getClass().getName();
		execMethodName = methodName;
	}

	/**
	 * バージョン情報の定義。
	 */
	public static void setVersion(Context context) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();

		try {
			final PackageInfo packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
			final String sdkVersion = packageInfo.versionName;
			final int buildNo = packageInfo.versionCode;

			// versionName "1.2" with versionCode 34 gives "1.2.34".
			version = sdkVersion + "." + buildNo;
		}
		catch (PackageManager.NameNotFoundException e) {
			// Used when the package manager cannot find this app's own package.
			version = "x.x.x";
		}
	}

	/**
	 * メッセージを加えるメソッド。
	 * 
	 * @param msg
	 */
	public void addDetailCode(int msg) {
		addDetailMessage(String.valueOf(msg));
	}

	/**
	 * エラー情報をgetMessageメソッドに追加記録するメソッド。
	 * 
	 * @param msg
	 */
	public void addDetailMessage(String msg) {
		// Each call appends ":" then msg, so from empty, addDetailCode(7) then
		// addDetailMessage("x") gives ":7:x".
		StringBuffer sb = new StringBuffer(errMsg);
		sb.append(":");
		sb.append(msg);
		errMsg = sb.toString();
	}

	/**
	 * メッセージを取得するメソッド。
	 */
	@Override
	public String getMessage() {
		// Code 3 with errMsg ":7" yields "(3)::7", then tab-separated cause text, class.method and
		// version.
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(errorCode);
		sb.append("):");
		sb.append(errMsg);
		sb.append("\t");
		sb.append(debugErrMsg);
		sb.append("\t");
		sb.append(execClassName);
		sb.append(".");
		sb.append(execMethodName);
		sb.append("\t");
		sb.append(version);

		return sb.toString();
	}
}
