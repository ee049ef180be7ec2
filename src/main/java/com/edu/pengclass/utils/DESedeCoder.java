/*
 * Triple-DES encryption in ECB mode with PKCS5 padding, using the MYKEY text as key material.
 * getJiaMiData encrypts a string's bytes and Base64-encodes them, and getDecrypt reverses that;
 * both go through the static encrypt and decrypt, which rebuild the Key with toKey and create a
 * new Cipher on each call. getInstance hands out one shared instance created under a lock.
 */
package com.edu.pengclass.utils;

import com.nortevex.android.utils.Base64;

import java.security.Key;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESedeCoder {
    /**
     * 加密算法使用DESede
     **/
    public static final String KEY_ALGORITHM = "DESede";

    /**
     * DESede是加密方式 ECB是工作模式 PKCS5Padding是填充模式
     **/
    public static final String CIPHER_ALGORITHM = "DESede/ECB/PKCS5Padding";

    /**
     * Turned into bytes with the platform default charset; DESedeKeySpec reads only the first 24
     * bytes and throws InvalidKeyException if there are fewer.
     */
    private static final String MYKEY = "REPLACE_WITH_24_BYTE_DESEDE_KEY";
    private static DESedeCoder deSedeCoder;
    private static Lock lock = new ReentrantLock();

    public static DESedeCoder getInstance() {

        // The check is repeated after locking so two threads that both passed the first check
        // still create only one instance.
        if (deSedeCoder == null) {
            lock.lock();
            if (deSedeCoder == null) {
                deSedeCoder = new DESedeCoder();
            }
            lock.unlock();
        }
        return deSedeCoder;

    }

    /*加密并转为Base64字符串*/
    public String getJiaMiData(String data) {
        // Returned unchanged, as an empty string, when encryption throws, including when data is
        // null.
        String s = "";
        try {
            // Both directions encode text with the platform default charset, so round trips match
            // only on devices sharing it.
            byte key[] = MYKEY.getBytes();
            //得到加密的字符串
            byte[] en = encrypt(data.getBytes(), key);
            // byte 转码成Base64格式
            s = Base64.encode(en);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 加密
     *
     * @param input 要加密的数据
     * @param isKey 密钥
     * @return 加密后的密文
     * @throws Exception
     */
    public static byte[] encrypt(byte[] input, byte[] isKey) throws Exception {
        // 还原密钥
        Key k = toKey(isKey);
        // 获取DESede/ECB/PKCS5Padding的Cipher实例
        Cipher cipher = Cipher.getInstance(DESedeCoder.CIPHER_ALGORITHM);
        // 开始加密
        cipher.init(Cipher.ENCRYPT_MODE, k);
        // 返回数据
        return cipher.doFinal(input);
    }

    /**
     * 转换密钥
     *
     * @param isKey 密钥
     * @return
     * @throws Exception
     */
    public static Key toKey(byte[] isKey) throws Exception {
        // 实例化des密钥
        DESedeKeySpec dks = new DESedeKeySpec(isKey);
        // 实例化密钥工厂
        SecretKeyFactory skf = SecretKeyFactory
                .getInstance(KEY_ALGORITHM);
        // 生成密钥
        SecretKey secretKey = skf.generateSecret(dks);
        return secretKey;
    }

    /**
     * @param input 要解密的密文
     * @param isKey 密钥
     * @return 解密后的数据
     * @throws Exception
     */
    public static byte[] decrypt(byte[] input, byte[] isKey) throws Exception {
        // 还原密钥
        Key k = toKey(isKey);
        // 获取DESede/ECB/PKCS5Padding的Cipher实例
        Cipher cipher = Cipher.getInstance(DESedeCoder.CIPHER_ALGORITHM);
        // 开始解密
        cipher.init(Cipher.DECRYPT_MODE, k);
        // 返回数据
        return cipher.doFinal(input);
    }


    /*解密Base64格式的密文，失败时返回解码后的原始数据*/
    public String getDecrypt(String data) {
        // ming is replaced only when decrypt succeeds; otherwise the Base64-decoded bytes are
        // turned into the returned string.
        byte key[] = MYKEY.getBytes();
        //密文
        byte ming[] = Base64.decode(data);

        try {
            //进行解密
            ming = decrypt(ming, key);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(ming);

    }
}
