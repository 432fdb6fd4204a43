/*
 * Builds lowercase hex digest signatures. signGen hashes a key, a timestamp and a nonce with
 * SHA-1. signGenForMOpenApi hashes sorted key=value parameters followed by a key, using SHA-1 or
 * MD5. getTimestamp and getNonce produce string inputs of the kind signGen takes, and main runs
 * both signers on sample values. All methods are static and share only the logger and the random
 * generator, so no call order is required.
 */
package tools.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(SignUtil.class);
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Sorting makes the result independent of argument order, and natural String order puts digits
	 * before letters, so ("KEY","1611030012","1") joins as "11611030012KEY" before hashing.
	 */
	public static String signGen(String secure_key,String timestamp, String nonce) throws NoSuchAlgorithmException{
		String []keys={secure_key, timestamp, nonce};
		Arrays.sort(keys);
		String keyStr = String.join("", keys);
		// The name "SHA" selects SHA-1, whose 20-byte digest encodes as 40 lowercase hex
		// characters.
		MessageDigest messageDigest = MessageDigest.getInstance("SHA");
		byte[] cipherBytes = messageDigest.digest(keyStr.getBytes());
		String signature = Hex.encodeHexString(cipherBytes);
		LOGGER.info("signature = {}",signature);
		return signature;
	}
	/**
	 * 以秒为单位的时间戳
	 */
	public static String getTimestamp(){
		final Date date = new Date();
		// Integer division truncates the milliseconds, e.g. 1611030012345 ms becomes "1611030012".
		String timestamp = String.valueOf(date.getTime() / 1000);
		return timestamp;
	}
	
	public static String getNonce(){
		final int MAX=999999;
		final int MIN=100000;
		// a nextInt can return maximum of 999999 and minimum of 100000
	   int r = RANDOM.nextInt(MAX-MIN+1) + MIN;
		return String.valueOf(r);
	}
	
	/**
	 * The parameters are signed in sorted order, so the map's iteration order does not matter.
	 * Whole "key=value" strings are compared, so "a=1" sorts before "ab=2" because '=' is below
	 * 'b'. With {user_id=1234} and MD5, the hashed text is "user_id=1234" followed directly by the
	 * key, with no separator.
	 */
	public static String signGenForMOpenApi(String security_key,String sign_type, Map<String,String> params_map) throws NoSuchAlgorithmException{
		// 1.将参数转为字符串列表
		List<String> list = new ArrayList<>();
		for (Map.Entry<String, String> entry : params_map.entrySet()) {
			//如果参数键名是 sign 或 参数值为空，则不进行签名
			if("sign".contentEquals(entry.getKey())||("".contentEquals(entry.getValue()))){
				continue;
			}
			list.add(entry.getKey()+"="+entry.getValue());
		}
		// 2. 字典排序
		String []keys = new String[list.size()];
		keys=list.toArray(keys);
		Arrays.sort(keys);
		// 3. 加密
		String keyStr = String.join("&", keys)+security_key;
		MessageDigest messageDigest = null;
		if("SHA".contentEquals(sign_type)){
			messageDigest = MessageDigest.getInstance("SHA");
		}else if("MD5".contentEquals(sign_type)){
			// MD5 电子签名
			messageDigest=MessageDigest.getInstance("MD5");
		}
		// Any sign_type other than "SHA" or "MD5" leaves the digest null, so the method logs and
		// returns an empty string instead of throwing, and callers must check for "".
		if(messageDigest!=null){
			byte[] cipherBytes = messageDigest.digest(keyStr.getBytes());
			String signature = Hex.encodeHexString(cipherBytes);
			LOGGER.info("signature = {}",signature);
			return signature;
		}else{
			LOGGER.error("通过{}创建MessageDigest类型对象messageDigest失败。",sign_type);
			return "";
		}
	}
	public static void main(String[] args){
		LOGGER.info(SignUtil.getTimestamp());
		LOGGER.info(SignUtil.getNonce());
		try {
			String sign = SignUtil.signGen("YOUR_SECURE_KEY", "1611030012","1");
			// Compares against a fixed expected signature to confirm that this output matches the
			// other implementation named in the log.
			if("69b8d77d15cb0d5b0019a2092fc76db1a980f938".contentEquals(sign)){
				LOGGER.info("[正确]Java 与 Python generate sign，结果一致。");
			}else{
				LOGGER.info("[错误]Java 与 Python generate sign，结果不一致。");
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		LOGGER.info("***********************");
		Map<String, String> params_map = new HashMap<String, String>();
		params_map.put("user_id", "1234");
		
		try {
			signGenForMOpenApi("YOUR_SECURE_KEY","MD5", params_map);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

}
