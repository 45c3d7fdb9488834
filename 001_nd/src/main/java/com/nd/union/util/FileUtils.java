/*
 * Text file helpers that read a file, an asset or a raw resource into a String, create missing
 * parent directories for a path, and write a String to a file. Writing encodes with
 * String.getBytes in the default charset. IOExceptions are printed and swallowed, so reads return
 * whatever text was gathered and writes may leave a partial file. Streams are closed in finally
 * blocks through StreamUtils.
 */
package com.nd.union.util;

import android.content.Context;

import com.nd.common.utils.io.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class FileUtils {
	public static String readFile(String path) {
		return readFile(new File(path));
	}

	/**
	 * Reads the whole file as text in 64-char chunks using the platform default charset. On an
	 * IOException it returns whatever was read so far, which may be an empty string.
	 */
	public static String readFile(File f) {
		StringBuilder sb = new StringBuilder();
		InputStream fis = null;
		try {
			char[] buf = new char[64];
			int len = 0;
			// A missing file throws FileNotFoundException, an IOException, so the result is the
			// empty string.
			fis = new FileInputStream(f);
			Reader reader = new InputStreamReader(fis);
			// read returns -1 at end of stream, which ends the loop.
			while ((len = reader.read(buf)) > 0) {
				sb.append(buf, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(fis);
		}
		return sb.toString();
	}

	public static String readAssets(Context context, String name) {
		StringBuilder sb = new StringBuilder();
		InputStream fis = null;
		try {
			char[] buf = new char[64];
			int len = 0;

			// A missing asset makes open throw an IOException, so the empty string is returned.
			fis = context.getAssets().open(name);

			Reader reader = new InputStreamReader(fis);
			while ((len = reader.read(buf)) > 0) {
				sb.append(buf, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(fis);
		}

		return sb.toString();
	}

	public static String readRaw(Context context, String name) {
		StringBuilder sb = new StringBuilder();
		InputStream fis = null;
		try {
			char[] buf = new char[64];
			int len = 0;
			// getIdentifier returns 0 when no raw resource has this name. openRawResource then
			// throws Resources.NotFoundException, a RuntimeException that this catch does not
			// handle.
			int id = context.getResources().getIdentifier(name, "raw",
					context.getPackageName());
			fis = context.getResources().openRawResource(id);

			Reader reader = new InputStreamReader(fis);
			while ((len = reader.read(buf)) > 0) {
				sb.append(buf, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(fis);
		}

		return sb.toString();
	}

	public static File getFile(String dir, String fileName) {
		return getFile(new File(dir, fileName));
	}

	public static File getFile(File parent, String fileName) {
		return getFile(new File(parent, fileName));
	}

	public static File getFile(String filePath) {
		return getFile(new File(filePath));
	}

	public static File getFile(File file) {
		// An existing file is returned as is; nothing is created.
		if (file.exists()) {
			return file;
		}
		// 文件不存在时创建其上级目录
		File dir = file;
		// Walks up from the parent. At the first missing ancestor, mkdirs creates it and every
		// missing ancestor above it. The next pass then finds an existing parent and breaks, and a
		// failed mkdirs also ends the loop. The file itself is never created.
		do {
			dir = dir.getParentFile();
			if (dir == null || dir.exists()) {
				break;
			}
		} while (dir.mkdirs());
		return file;
	}

	public static void writeFile(String filePath, String content) {
		writeFile(new File(filePath), content);
	}

	public static void writeFile(File file, String content) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file before writing.
			out = new FileOutputStream(file);
			in = new ByteArrayInputStream(content.getBytes());
			byte[] buf = new byte[64];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The output is closed before the in-memory input; each close goes through
			// StreamUtils.
			StreamUtils.close(out);
			StreamUtils.close(in);
		}
	}
}
