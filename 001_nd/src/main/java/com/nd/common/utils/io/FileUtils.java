/*
 * Helpers for plain file I/O and for reading Android app assets and raw resources into strings.
 * Path-based overloads wrap their arguments in a File and delegate to the File variants. getFile
 * only prepares missing parent directories and never creates the file itself. Reads and writes
 * copy through 64-unit buffers and close their streams in finally blocks through
 * StreamUtils.close. On IOException they print the stack trace and return false, or whatever text
 * was read so far.
 */
package com.nd.common.utils.io;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * 文件的读写
 */
public class FileUtils {

    /**
     * Each of these overloads builds a File from its arguments and passes it to getFile(File), so
     * they share its directory-creation behaviour.
     */
    public static File getFile(String parent, String child) {
        return getFile(new File(parent, child));
    }

    public static File getFile(File parent, String child) {
        return getFile(new File(parent, child));
    }

    public static File getFile(String pathname) {
        return getFile(new File(pathname));
    }

    /**
     * 获取文件，如果文件不存在，会自动创建路径
     *
     * @param file 传入的文件
     * @return 传入的文件
     */
    public static File getFile(File file) {
        // An existing file is returned untouched. Otherwise the loop walks up from the immediate
        // parent, and a successful mkdirs there also creates every missing ancestor, so the next
        // iteration finds the grandparent present and stops. A failed mkdirs or reaching the root
        // also ends the loop, and the file is returned either way.
        if (!file.exists()) {
            File parentFile = file;
            do {
                parentFile = parentFile.getParentFile();
            } while (parentFile != null && !parentFile.exists() && parentFile.mkdirs());
        }
        return file;
    }

    public static boolean writeFile(String filePath, String data) {
        return writeFile(new File(filePath), data);
    }

    /**
     * 将要写入的内容另存到一个文件中
     *
     * @param file 保存的目标文件
     * @param data 要保存的内容
     * @return 是否写入成功
     */
    public static boolean writeFile(File file, String data) {
        OutputStream os = null;
        InputStream is = null;
        try {
            // FileOutputStream truncates an existing file and throws FileNotFoundException, an
            // IOException, when the parent directory is missing, which gives false. The bytes use
            // the default charset, and null data throws NullPointerException, which is not caught
            // here.
            os = new FileOutputStream(file);
            is = new ByteArrayInputStream(data.getBytes());
            byte[] buffer = new byte[64];
            int i;
            while ((i = is.read(buffer)) > 0) {
                os.write(buffer, 0, i);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.close(os);
            StreamUtils.close(is);
        }
    }

    public static String readFile(String filePath) {
        return readFile(new File(filePath));
    }

    /**
     * 读取文件内容
     *
     * @param file 读取的文件
     * @return 读取文件的字符串内容
     */
    public static String readFile(File file) {
        // A null or missing file yields an empty string rather than an exception, the same result
        // as an empty file.
        if (file == null || !file.exists()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        FileInputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(file);
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            String str;
            int i = 0;
            while ((str = br.readLine()) != null) {
                // readLine drops line terminators, so lines are rejoined with a single '\n' only
                // between them; a file holding "a\r\nb\n" comes back as "a\nb".
                if (i != 0) {
                    builder.append("\n");
                }
                builder.append(str);
                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(br);
            StreamUtils.close(isr);
            StreamUtils.close(is);
        }
        return builder.toString();
    }

    public static String readAssets(Context context, String name) {
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            Reader reader = new InputStreamReader(is);
            char[] buffer = new char[64];
            int i;
            while ((i = reader.read(buffer)) > 0) {
                // Decoded with the default charset, up to 64 chars at a time.
                builder.append(buffer, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(is);
        }
        return builder.toString();
    }

    public static String readRaw(Context context, String name) {
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        try {
            // getIdentifier returns 0 when no raw resource has this name. openRawResource(0) then
            // throws Resources.NotFoundException, which is not an IOException and so reaches the
            // caller.
            int rawId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            is = context.getResources().openRawResource(rawId);
            Reader reader = new InputStreamReader(is);
            char[] buffer = new char[64];
            int i;
            while ((i = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(is);
        }
        return builder.toString();
    }
}
