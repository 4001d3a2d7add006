/*
 * AndroidTestCase methods that call library helpers and log what they return under the tag
 * ArrayMapTest, with no assertions. They cover JSON parsing into an ArrayMap of Typer values, an
 * MD5 digest of a string, and RSA encryption with a Base64-encoded public key.
 */
package cn.calvebex.test;

import android.support.v4.util.ArrayMap;
import android.test.AndroidTestCase;
import android.util.Base64;
import android.util.Log;

import apk.lib.coder.StringCoder;
import apk.lib.coder.Typer;
import apk.lib.utils.JSONParser;
import apk.lib.utils.RSAUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;

public class ArrayMapTest extends AndroidTestCase {

	String tag = "ArrayMapTest";
	
	public void test1() throws JSONException{
		// Single-quoted JSON holding one bannerPage array of three objects; the parsed map is only
		// logged.
		String str = "{'bannerPage':[{'groupName':'found_page','extarParams':'id=12776473350524010208','id':'752311769580190086','type':0,'actionIntent':'http://www.shop.example/mobile/page/product.html','url':'http://203.0.113.10:5590/9e25c4bc517a2d7f9316583c093f926a','actionName':0},{'groupName':'found_page','extarParams':'id=11733198848939195211','id':'572311773980672729','type':0,'actionIntent':'http://www.shop.example/mobile/page/product.html','url':'http://203.0.113.10:5590/88e0226c6b9e0b3f5f4ae1e7a74f35d5','actionName':0},{'groupName':'found_page','extarParams':'id=17838741321620737510','id':'312311757537935537','type':0,'actionIntent':'http://www.shop.example/mobile/page/product.html','url':'http://203.0.113.10:5590/69098f05b0cec11d85bf3caf4d7e28fa','actionName':1}]}";
		ArrayMap<String,Typer> amp = JSONParser.parser(str);
		Log.e( tag,amp.toString());
	}
	
	public void testDownload(){
		
	}
	
	public void testMd5(){
		String md5 = StringCoder.MD5("http://192.168.8.149/commons/viewpage/phone/bannerPage.xhtml?groupName=found_page");
		Log.e(tag,md5);
		
	}
	
	/**
	 * The name lacks the test prefix, so the JUnit 3 runner behind AndroidTestCase does not run
	 * it. All ten entries of a new float array are 0.0.
	 */
	public void colortest(){
		float hsv [] = new float[10];
		for(float f : hsv){
			Log.e(tag,"f:"+f);
		}
	}
	
	public void testRSA() throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException{
		final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArsLQh8Aw7m9K/jPnnLhFXZUvUraHT9yH1ojoUf1jfU9Sd2pumxJ2A5gTeH/1g2izgecw8ZUVWZ57Y2/4lCQ5nhn1yY9wZP/1RaEkyOEmaYA/XAQ41xk2xh7XXiL/mq1rUJB4a09VBzbpRme6eQLwjq1moQW5rJqIKoZltvsLJhO8aFoUw4JTX1OonCPTQ/De/WWth80VNRYEbG3GxgcLzspr0hD1xOVoOPGFyd5VHK7TZnZqRuBUjxV3n9Q4W/KqQpHpCde9WpW5dsWmMGrrh0SpkNTXynODwU0zRauMHq8lt12gFwUa7O/sTGFB9jMzJtkMwy7m9RwDopCXSA4E4QIDAQAB";
		// The constant is Base64 text, and its decoded bytes are handed to RSAUtils to build the
		// key.
		byte[] decode = Base64.decode(PUBLIC_KEY,Base64.DEFAULT);
		PublicKey publicKey = RSAUtils.buildRSAPublicKey(decode);
		String text = "中文哥哥";
		// getBytes uses the platform default charset. Base64.encode yields only ASCII bytes, so
		// reading them back as UTF-8 gives the same text, and DEFAULT adds line breaks to long
		// output.
		byte[] bb = RSAUtils.encrypt(publicKey, text.getBytes());
		text = new String(Base64.encode(bb,Base64.DEFAULT),"utf-8");
		Log.e(tag,"f:"+text);
	}
}
