/*
 * Stores one file per key in the app's cache directory and names each file by the hexadecimal MD5
 * digest of the key's toString value. Subclasses decide the file format through readEntry and
 * writeEntry, which put and get call with an open stream. store copies a raw stream straight to
 * the file, while contains and remove only check for the file or delete it.
 */
package com.sec.android.iap.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// 캐시 디렉토리에 key의 MD5 이름으로 파일을 저장하는 클래스
public abstract class DiskCache {
	private final File cacheDir;
	/**
	 * Shared by all calls to fileFor, so access is synchronized; calling update and then digest
	 * resets the instance for the next key.
	 */
	private MessageDigest digest;

	public DiskCache(Context context) {
		cacheDir = context.getCacheDir();
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

    protected File fileFor(Object key) {
        byte[] keyDigest;
        synchronized (digest) {
            digest.update(key.toString().getBytes());
            keyDigest = digest.digest();
        }

        // BigInteger drops leading zero digits, and the padding only restores an even length; for
        // example, a 31-digit hex string gets one leading 0.
        String digestStr = new BigInteger(1, keyDigest).toString(16);
        if (digestStr.length() % 2 != 0) {
            digestStr = "0" + digestStr;
        }
        return new File(cacheDir, digestStr);
    }

	abstract protected Object readEntry(Object key, InputStream input);

    /**
     * Overwrites any existing file for the key; an IOException is printed and not rethrown.
     */
    public void put(Object key, Object entry) {
        File file = fileFor(key);
        try {
            OutputStream os = new FileOutputStream(file);
            writeEntry(key, entry, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	abstract protected void writeEntry(Object key, Object entry, OutputStream output);

	/**
	 * Returns null when no file exists for the key; otherwise the subclass's readEntry decides the
	 * value.
	 */
	public Object get(Object key) throws IOException {
        File file = fileFor(key);
		InputStream input = null;
		Object entry = null;
        if (!file.exists()) {
            entry = null;
        } else {
            input = new FileInputStream(file);
            entry = readEntry(key, input);
            if (input != null) {
                input.close();
			}
		}
		return entry;
	}

	/**
	 * InputStream의 내용을 key에 해당하는 파일로 저장한다.
	 * 
	 * @param key
	 *            파일이름형태로 사용할 key
	 * @param input
	 *            저장할 데이터
	 */
    public void store(Object key, InputStream input) {
        // The output stream is closed in finally even when copying fails, an IOException while
        // copying leaves no file behind, and the input stream is left for the caller to close.
        OutputStream os = null;
        File file = fileFor(key);
        try {
            os = new FileOutputStream(file);

            int readCount = 0;
            // Copies in 40 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024 * 40];

            readCount = input.read(buffer, 0, buffer.length);
            while (readCount > 0) {
                os.write(buffer, 0, readCount);
                readCount = input.read(buffer, 0, buffer.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * DiskCache에 특정 key에 해당하는 파일이 존재하는지 조사한다.
	 * 
	 * @param key
	 *            파일이름형태로 사용된 키
	 * @return boolean 파일이 존재할경우 true반환, 존재하지 않는경우 false를 반환
	 */
    public boolean contains(Object key) {
		File file = fileFor(key);
		return file.exists();
	}

	/**
	 * DiskCache로부터 특정 key에 해당하는 파일을 제거한다.
	 * 
	 * @param key
	 *            파일이름형태로 사용된 키
	 * @return boolean 파일이 없거나 성공적으로 삭제된경우 true, 그렇지 않은경우 false
	 */
    public boolean remove(Object key) {
		File file = fileFor(key);
		if (!file.exists()) {
			return true;
		}
		return file.delete();
	}
}
