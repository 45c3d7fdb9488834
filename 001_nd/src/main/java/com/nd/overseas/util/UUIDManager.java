/*
 * Keeps one identifier per install, stored encrypted in two places: a file in app-specific storage
 * and a file under shared external storage. getUuid reads the app-specific copy first and falls
 * back to the shared copy, writing whichever one it found to the other location. Only when neither
 * copy yields a value does generateUuid create a random UUID and save it to both places. A stored
 * value is accepted only if it decrypts and contains the decoded secretKey marker. No state is
 * kept in memory; the static fields are encoded constants that NdCryptoHelper.xorDecode decodes at
 * each use.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.nd.overseas.permission.PermissionHelper;
import com.nd.overseas.request.util.NdCryptoHelper;
import com.nd.overseas.util.crypto.CipherHelper;
import com.nd.overseas.util.codec.TextCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class UUIDManager {

    /**
     * Used two ways: raw as the CipherHelper key, and after xorDecode as the marker prepended to
     * new identifiers and searched for when stored ones are validated.
     */
    private static String secretKey = "9C9092D1919BD1";
    /**
     * Encoded name of the app-specific UUID file, decoded in getAndroidUuidFile.
     */
    private static String androidFileName = "919BA0969B9A91";
    /**
     * Encoded fallback root, used only when the external storage path is null or empty.
     */
    private static String defaultStorageDir = "D08C9B9C9E8D9B";
    /**
     * Encoded name of the file inside the shared "nd-os" directory.
     */
    private static String appDirName = "969B9A91";

	public UUIDManager() {
	}

    /**
     * Example: the app file is missing and the shared file is valid, so the shared value is
     * returned and copied to the app file (type 0). The app file is valid and the shared copy is
     * absent or differs, so the app value is rewritten to shared storage (type 1).
     */
    public static String getUuid(Context context) {
        String uuid = getAndroidUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            uuid = getSdUuid(context);
            if (!TextUtils.isEmpty(uuid)) {
                saveUuid(context, uuid, 0);
            }
        } else {
            // The mount and write-permission check guards the type 1 save, so nothing is written
            // to shared storage without permission.
            if (isSdCardMounted() && hasStoragePermission(context)) {
                String sdUuid = getSdUuid(context);
                if (!uuid.equals(sdUuid)) {
                    saveUuid(context, uuid, 1);
                }
            }
        }
        // Reached when both copies are missing, unreadable or fail validation.
        if (TextUtils.isEmpty(uuid)) {
            uuid = generateUuid(context);
        }
        return uuid;
    }

    /**
     * Null or empty input is returned unchanged. A cipher failure returns null, which generateUuid
     * treats as "do not save" and saveUuid turns into an empty file.
     */
    private static String encrypt(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        CipherHelper cipher = new CipherHelper(secretKey);
        try {
            return TextCodec.encode(cipher.encrypt(uuid));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Returns the plain marker-plus-UUID string, not the encrypted form. If encryption fails, the
	 * value is still returned but nothing is persisted, so the next call generates a new one.
	 */
	private static String generateUuid(Context context) {
        UUID u = UUID.randomUUID();
        String uuidstr = NdCryptoHelper.xorDecode(secretKey) + u.toString();
        String encryptedUuid = encrypt(uuidstr);
        if (!TextUtils.isEmpty(encryptedUuid)) {
            saveAndroidUuid(context, encryptedUuid);
            saveUuidToSd(context, encryptedUuid);
        }
        return uuidstr;
    }

	/**
	 * Type 1 writes to shared storage; any other type writes to the app-specific file. An empty
	 * file is later read as absent.
	 */
	public static void saveUuid(Context context, String uuid, int type) {
		String encryptedUuid = encrypt(uuid);
		if (encryptedUuid == null) {
			encryptedUuid = "";
		}
		if (type != 1) {
			saveAndroidUuid(context, encryptedUuid);
		}
		else {
			saveUuidToSd(context, encryptedUuid);
		}
	}

    /**
     * Returns null when storage is unmounted, write permission is missing, the file is absent or
     * its content fails validation.
     */
    private static String getSdUuid(Context context) {
        if (isSdCardMounted() && hasStoragePermission(context)) {
            LogDebug.d("UUIDManager", "exist sd cart and have android.permission.WRITE_EXTERNAL_STORAGE", context);

            if (sdUuidFileExists(context)) {
                return readSdCardUuid(context);
            }
        }
        LogDebug.d("UUIDManager", "sd not STORAGE permission", context);

        return null;
    }

    /**
     * Builds <external root>/nd-os/<decoded appDirName>. The local androidFileName shadows the
     * field and holds appDirName. An empty result, returned when read permission is missing or
     * anything throws, tells callers to skip the file.
     */
    private static String getUuidFilePath(Context context) {
        final String uuidfile = "nd-os";
        final String androidFileName = appDirName;

        String uuidFilePath = "";
        String path = null;
        try {
            if (!PermissionHelper.hasPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return uuidFilePath;
            }

            path = Environment.getExternalStorageDirectory().getPath();
            if (path == null || path.equals("")) {
                path = NdCryptoHelper.xorDecode(defaultStorageDir);
            }
            StringBuilder uuidPathBuilder = new StringBuilder(path);
            uuidPathBuilder.append(File.separator);
            uuidPathBuilder.append(uuidfile);
            uuidPathBuilder.append(File.separator);
            uuidPathBuilder.append(NdCryptoHelper.xorDecode(androidFileName));
            uuidFilePath = uuidPathBuilder.toString();
        } catch (Exception ex) {
            uuidFilePath = "";
        }

        return uuidFilePath;
    }

    /**
     * Deleting first and recreating means the new content fully replaces any old value. Failures
     * are only logged.
     */
    private static void saveUuidToSd(Context context, String uuid) {
        String uuidFilePath = getUuidFilePath(context);

        if (TextUtils.isEmpty(uuidFilePath)) {
            return;
        }

        LogDebug.d("UUIDManager", "saveUUIDToFile UUIDFilePath=" + uuidFilePath, context);

        File file = new File(uuidFilePath);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            // mkdir creates only the last directory level. If a higher level is missing,
            // createNewFile throws and the catch logs the failure.
            file.getParentFile().mkdir();
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(uuid.getBytes("utf-8"));
            fos.flush();
            LogDebug.d("UUIDManager", "saveUUIDToSD success", context);
        } catch (Exception ex) {
            LogDebug.e("UUIDManager", "saveUUIDToSD fail", context);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Only the first line is read. Returns null when the path is empty, the file cannot be read or
     * the file is empty.
     */
    private static String readUuidFileLine(Context context) {
        String uuidfilepath = getUuidFilePath(context);
        if (TextUtils.isEmpty(uuidfilepath)) {
            return null;
        }
        LogDebug.d("UUIDManager", "readUUIDFromSD readUUIDFromSD=" + uuidfilepath, context);
        FileInputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
        	inputStream = new FileInputStream(uuidfilepath);
    		bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String str = bufferedReader.readLine();

            if (str != null) {
            	return str;
            }
        } catch (IOException ex) {
        	ex.printStackTrace();
        } finally {
        	try {
        		if (bufferedReader != null) {
            		bufferedReader.close();
        		}
        		if (inputStream != null) {
        			inputStream.close();
        		}
        	} catch (Exception e) {
        	}
        }
        return null;
    }

    private static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static boolean hasStoragePermission(Context context) {
        // Checks WRITE_EXTERNAL_STORAGE for this process's own pid and uid.
        int checkResult = context.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());
        return (checkResult == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean sdUuidFileExists(Context context) {
    	boolean exists = false;
    	try {
    		// Any exception while resolving or checking the path is reported as "file absent".
    		File file = new File(getUuidFilePath(context));
    		exists = file.exists();
    	} catch (Exception e) {
    	}
    	return exists;
    }

    /**
     * Decoding and decryption failures fall through silently to null, so a corrupt file behaves
     * like a missing one.
     */
    private static String readSdCardUuid(Context context) {
    	String str = readUuidFileLine(context);
    	if (TextUtils.isEmpty(str)) {
    		return null;
    	}
        byte[] encrypted = TextCodec.decode(str);

        CipherHelper cipher = new CipherHelper(secretKey);

        try {
            String decrypted = cipher.decrypt(encrypted);
            LogDebug.d("UUIDManager", "getSDCardUUID str=" + decrypted, context);
            // Validation: the decrypted text must contain the decoded marker somewhere in it. Text
            // from a wrong key or a foreign file is rejected.
            int result = decrypted.indexOf(NdCryptoHelper.xorDecode(secretKey));
            if (result != -1) {
                return decrypted;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static String getAndroidUuid(Context context) {
        String uuid = null;
        // The existence check keeps a missing file from reaching the read and decrypt path.
        if (UUIDManager.androidUuidFileExists(context)) {
            uuid = readAndroidUuid(context);
        }
        return uuid;
    }

    /**
     * Same decode, decrypt and marker check as readSdCardUuid, but exceptions are printed rather
     * than swallowed.
     */
    private static String readAndroidUuid(Context context) {
    	String str = readAndroidUuidLine(context);
    	if (TextUtils.isEmpty(str)) {
    		return null;
    	}
        byte[] encrypted = TextCodec.decode(str);

        CipherHelper cipher = new CipherHelper(secretKey);
        try {
            String decrypted = cipher.decrypt(encrypted);
            LogDebug.d("UUIDManager", "getAndroidUUID str=" + decrypted, context);
            int result = decrypted.indexOf(NdCryptoHelper.xorDecode(secretKey));
            if (result != -1) {
                return decrypted;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first line or null. An IOException, such as the file being missing, is treated
     * as no value.
     */
    private static String readAndroidUuidLine(Context context) {
    	String uuid = null;
    	FileInputStream inputStream = null;
        BufferedReader bufferedReader = null;
    	try {
    		File uuidFile = getAndroidUuidFile(context);
    		inputStream = new FileInputStream(uuidFile);
    		bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String str = bufferedReader.readLine();

            if (str != null) {
            	uuid = str;
            }
        } catch (IOException e) {
        } finally {
        	try {
        		if (bufferedReader != null) {
            		bufferedReader.close();
        		}
        		if (inputStream != null) {
        			inputStream.close();
        		}
        	} catch (Exception e) {
        	}
        }
    	return uuid;
    }

    private static void saveAndroidUuid(Context context, String uuid) {
        FileOutputStream outputStream = null;
        try {
			// FileOutputStream truncates the existing file, so the previous value is replaced.
			outputStream = new FileOutputStream(UUIDManager.getAndroidUuidFile(context));
			outputStream.write(uuid.getBytes("utf-8"));
			outputStream.flush();
			outputStream.close();
			LogDebug.d("UUIDManager", "saveUUIDToAndroid success", context);
		} catch (IOException e) {
			LogDebug.e("UUIDManager", "saveUUIDToAndroid fail", context);
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
			}
		}
    }

    /**
     * Public check. Any exception resolving the file is reported as false.
     */
    public static boolean androidUuidFileExists(Context context) {
    	boolean exists = false;
    	try {
    		exists = getAndroidUuidFile(context).exists();
    	} catch (Exception e) {
    	}
    	return exists;
    }

    private static File getAndroidUuidFile(Context context) {
    	// App-specific external storage is preferred. When getExternalFilesDir returns null, for
    	// example with external storage unavailable, a path under the internal files directory is
    	// used instead.
    	File androidUuidFile = context.getExternalFilesDir(NdCryptoHelper.xorDecode(androidFileName));
    	if (androidUuidFile == null) {
    		androidUuidFile = new File(context.getFilesDir().getPath() + File.separator + NdCryptoHelper.xorDecode(androidFileName));
    	}
    	if (androidUuidFile == null) {
    		return null;
    	}
    	// a directory in the way of the UUID file is removed
    	if (androidUuidFile.exists() && androidUuidFile.isDirectory()) {
    		androidUuidFile.delete();
    	}
    	return androidUuidFile;
    }
}
