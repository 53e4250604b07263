/*
 * Reads and writes whole files in the app's private file storage through the Context, and patches
 * a byte range by read-modify-write. readFile streams a file into memory in 1024-byte chunks;
 * writeFile replaces a file's contents with the given bytes; writeAt chains the two, so every
 * patch costs a full read and a full rewrite. Each failure comes out as a GameException with a
 * load or save error code.
 */
package net.talbera.android.game;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ファイルの保存・展開を司るクラス
 * 
 */
public class FileStorage {
	/**
	 * アプリケーションのファイルの一部分を書き換える
	 * 
	 * @param context
	 *            コンテキスト
	 * @param offset
	 *            書き込み開始位置のバイト単位でのオフセット
	 * @param contents
	 *            書き込むデータを格納したバイト配列
	 * @param fileName
	 *            書き込み対象のファイル名
	 * @exception GameException
	 *                ファイルの書き込みに失敗した場合
	 */
	public static void writeAt(Context context, int offset, byte[] contents,
			String fileName) throws GameException {
		OutputStream bos = null;

		try {
			// GameException is unchecked, so a load error from readFile is caught below as well
			// and reported as ERR_FILE_SAVE_ERROR.
			byte[] allbytes = readFile(context, fileName);
			// offset + contents.length must not exceed the file length: for a 10-byte file, offset
			// 8 with 4 bytes makes arraycopy throw, the catch turns it into a save error, and the
			// file is left untouched.
			System.arraycopy(contents, 0, allbytes, offset, contents.length);
			writeFile(context, allbytes, fileName);
		}
		catch (Exception e) {
			throw new GameException(e, GameException.ERR_FILE_SAVE_ERROR);
		}
		finally {
			if (bos != null) {
				try {
					bos.close();
					bos = null;
				}
				catch (IOException io) {
				}
			}
		}
	}

	/**
	 * アプリケーションのファイルを書き込む
	 * 
	 * @param context
	 *            コンテキスト
	 * @param content
	 *            書き込む内容のバイト配列
	 * @param filename
	 *            書き込み先ファイル名
	 * @exception GameException
	 *                ファイルの書き込みに失敗した場合
	 */
	public static void writeFile(Context context, byte[] content,
			String filename) throws GameException {
		OutputStream os = null;
		BufferedOutputStream bos = null;

		try {
			// MODE_PRIVATE truncates any existing file of that name and keeps it visible to this
			// app only.
			os = context.openFileOutput(filename, Context.MODE_PRIVATE);
			bos = new BufferedOutputStream(os);
			// The bytes are buffered; closing bos in the finally block flushes them into os.
			bos.write(content, 0, content.length);
		}
		catch (Exception e) {
			throw new GameException(e, GameException.ERR_FILE_SAVE_ERROR);
		}
		finally {
			try {
				if (bos != null) {
					bos.close();
					bos = null;
				}
				if (os != null) {
					os.close();
					os = null;
				}
			}
			catch (IOException io) {
			}
		}
	}

	/**
	 * アプリケーションのファイルが存在するかどうか調べる
	 * 
	 * @param context
	 *            コンテキスト
	 * @param fileName
	 *            確認するファイル名
	 *            
	 * @return ファイルが存在すればtrue、存在しなければfalseを返す
	 */
	public static boolean fileExists(Context context, String fileName) {
		// The name is resolved in the same private directory that openFileInput and openFileOutput
		// use.
		File f = context.getFileStreamPath(fileName);
		return (f.exists());
	}

	/**
	 * アプリケーションのファイルを読み出して返す
	 * 
	 * @param context
	 *            コンテキスト
	 * @param fileName
	 *            読み出し対象のファイル名
	 * @return 読み込んだデータを格納したバイト配列
	 * @exception GameException
	 *                ファイルの読み出しに失敗した場合
	 */
	public static byte[] readFile(Context context, String fileName)
			throws GameException {
		ByteArrayOutputStream baos = null;
		BufferedInputStream bis = null;
		try {
			baos = new ByteArrayOutputStream();
			bis = new BufferedInputStream(context.openFileInput(fileName));

			int read;
			byte[] buff = new byte[1024];
			// read returns -1 at end of file, and only the count actually read is appended: a
			// 2500-byte file arrives as 1024, 1024 and 452 bytes.
			while ((read = bis.read(buff)) != -1) {
				baos.write(buff, 0, read);
			}
			bis.close();
			bis = null;

			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
			// everything written.
			baos.close();

			byte[] content = baos.toByteArray();
			return content;
		}
		catch (Exception e) {
			// ファイル読み込みエラー
			throw new GameException(e, GameException.ERR_FILE_LOAD_ERROR);
		}
		finally {
			// On success bis is already null here; this path closes streams left open when an
			// exception was thrown mid-read.
			try {
				if (baos != null) {
					baos.close();
					baos = null;
				}
				if (bis != null) {
					bis.close();
					bis = null;
				}
			}
			catch (IOException io) {
			}
		}
	}
}
