/*
 * Small helpers for phone-number format, capped count text, minimum comment length and object
 * persistence. saveObjectToFile Java-serializes the object, gzips it, XOR-masks the first bytes
 * and writes them. loadObjectFromFile reads the whole file, applies the same mask again, then
 * decompresses and deserializes. The pair only works because toggleHeaderXor undoes itself, so
 * both directions must keep the same constant and range.
 */
package com.netease.social.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SocialUtils {
    /* 对数据开头至多 length 个字节做异或 */
    private static final int start = 0;
    /**
     * Only bytes from index start up to length, so 0 to 29, are masked.
     */
    private static final int length = 30;

	public static boolean isValidPhoneNumber(String number) {
        // The number must be exactly 11 digits starting with 1. String.matches needs the whole
        // string to match, so "10000000000" passes and "+8610000000000" fails.
        String regex = "1[0-9]{10}";
        return number.matches(regex);
    }

    /**
     * 将int型的未读数变成要显示的String类型
     */
    public static String formatCount(int count) {
    	
    	// Values of 1000 and above show "999+"; anything lower, negative included, is printed as
    	// is.
    	if (count > 999)
    		return "999+";
    	
        return String.valueOf(count);
    }

    private static void toggleHeaderXor(byte[] array) {
        if (array != null) {
            // A 20-byte array has all 20 bytes masked; a 500-byte array has only the first 30
            // masked.
            int len = array.length > length ? length : array.length;
            for (int i = start; i < len; i++) {
                // XOR with the same byte twice restores the original, so save and load share this
                // method.
                array[i] ^= 0xD2;
            }
        }
    }

    public static void saveObjectToFile(Object obj, String filePath) {

        if (!TextUtils.isEmpty(filePath) && obj != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos;
            try {
                gos = new GZIPOutputStream(bos);
                ObjectOutputStream os = new ObjectOutputStream(gos);
                os.writeObject(obj);
                os.flush();
                // Closing before toByteArray makes the gzip stream write its trailer into bos.
                // Reading the bytes earlier would give incomplete compressed data.
                os.close();
                gos.close();
                bos.close();
                byte[] result = bos.toByteArray();
                toggleHeaderXor(result);
                FileOutputStream fos = new FileOutputStream(filePath);
                fos.write(result);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static Object loadObjectFromFile(String filePath) {

        if (!TextUtils.isEmpty(filePath)) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(filePath);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                byte[] b = new byte[1024];
                int n;
                // The whole file is buffered first because the mask applies to the start of the
                // complete byte array.
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                bos.close();
                fis.close();
                byte[] result = bos.toByteArray();
                toggleHeaderXor(result);
                ByteArrayInputStream bais = new ByteArrayInputStream(result);
                GZIPInputStream gis = new GZIPInputStream(bais);
                ObjectInputStream ois = new ObjectInputStream(gis);

                Object obj = ois.readObject();
                ois.close();
                gis.close();
                return obj;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
        // Returned for an empty path, a missing file, or any read, gzip or deserialization error.
        return null;
    }
    
    /**
     * 检测评论框的长度是否合理
     * @param content 评论内容
     */
    public static boolean checkCommentLength(Context context, final String content) {

        boolean isValid = false;

        String temp = content;

        if (temp != null) {
            // The length is checked after trimming, so "  a " counts as 1 and fails. Null content
            // returns false with no toast.
            temp = temp.trim();

            if (temp.length() < 2) {

                // A null context still returns false but skips the toast.
                if (context != null) {

                    ToastUtils.showToast(context, context.getString(
                                    R.string.article_comment_under_limit_toast,
                                    2));
                }
            } else {
                isValid = true;
            }
        }

        return isValid;
    }
    
}
