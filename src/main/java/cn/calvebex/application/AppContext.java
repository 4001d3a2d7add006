/*
 * Keeps process-wide application state in one lazily created instance reached through getInstance.
 * DefaultApplication fills the package-private context, urlMapping, server hosts and accountid at
 * startup, so the URL getters and lazy service getters depend on that having run first. The HTTP
 * executor, image loader, executer queue and JSON disk cacher are created on first request and
 * then reused, and the image loader is built on top of the HTTP executor. The constructor only
 * decodes the embedded public key. saveAccessLog combines these pieces: it reads a mapped URL and
 * the login state, then posts through the shared executor.
 */
package cn.calvebex.application;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Base64;

import apk.lib.cache.impl.InputStreamDiskCache;
import apk.lib.cache.impl.JsonDiskCacher;
import apk.lib.executor.ExecuterQueue;
import apk.lib.http.HttpPost;
import apk.lib.http.HttpRequestExecutor;
import apk.lib.http.listener.StringResponseListener;
import apk.lib.image.HttpImageLoader;
import apk.lib.utils.RSAUtils;

import cn.calvebex.entity.Location;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局共享数据
 * 
 *
 */
public class AppContext implements Serializable{
	
	private static final long serialVersionUID = 8976791190609499659L;

	/** 钱包默认密码 */
	public static final String WALLET_DEFAULT_PASS = "````````";

	/** 系统上下文 */
	Context context;

	/**
	 * URL映射索引
	 */
	ArrayMap<String, String> urlMapping = new ArrayMap<>();
	
	/** 服务器地址 */
	String appServerHost;
	/** 图像资源服务器地址 */
	String imageServerHost;

	Location location;
	
	/** JSON数据磁盘缓存器 */
	JsonDiskCacher jsonDiskCacher;
	
	String accountid;

	/** 查询地区列表*/
	List<ArrayMap<String, String>> areaCodes = new ArrayList<>();
	
	/**图片后缀*/
	String imageSuffix = ".png";

	/** HTTP 请求执行器 */
	HttpRequestExecutor httpExecutor;
	
	/** 执行队列 */
	ExecuterQueue executerQueue;
	
	/** 服务器公钥 */
	PublicKey serverPubKey;

	/** 微信支付APPID */
	String weixinPayAppid;

	HttpImageLoader imageLoader;

	Coordinate coordinate;

	public Context getApplicationContext() {
		return context;
	}

	public String getUrl(String urlName) {
		return urlMapping.get(urlName);
	}

	public String getAppServerUrl() {
		return appServerHost;
	}
	
	public String getImageServerUrl(){
		return imageServerHost;
	}
	
	/**
	 * Plain concatenation of the server host and the mapped path, so host H and a mapping of /p
	 * for the given name give H/p.
	 */
	public String getFullUrl(String urlName){
		return appServerHost + getUrl(urlName);
	}

	/**
	 * The JVM initializes the holder class on first access, so the single instance, and its key
	 * decoding, are created at that point.
	 */
	public final static AppContext getInstance() {
		return ApplicationContextHolder._instance;
	}
	
	public HttpRequestExecutor getHttpExecutor(){
		// A shut-down or terminated executor no longer takes work, so a new one is built from the
		// stored context instead of reusing it.
		if(httpExecutor == null || httpExecutor.isShutdown() || httpExecutor.isTerminated()){
			httpExecutor = new HttpRequestExecutor(context);
		}
		return httpExecutor;
	}

	public HttpImageLoader getImageLoader(){
		if (imageLoader == null){
			// Created once, bound to whatever HTTP executor is current at that moment.
			imageLoader = new HttpImageLoader(getApplicationContext(),getHttpExecutor());
		}
		return imageLoader;
	}
	
	public ExecuterQueue getExecuterQueue(){
		if(executerQueue == null) {
			executerQueue = new ExecuterQueue();
		}
		return executerQueue;
	}
	
	public JsonDiskCacher getJsonDiskCacher(){
		if(jsonDiskCacher == null){
			jsonDiskCacher = new JsonDiskCacher(new InputStreamDiskCache(getApplicationContext(), "jsonCache"));
		}
		
		return jsonDiskCacher;
	}
	
	public String getAccount(){
		return accountid;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public void setAccount(String accountid){
		this.accountid = accountid;
	}
	
	/**
	 * Both null and the empty string count as logged out, so setAccount with an empty string ends
	 * the login state.
	 */
	public boolean isAccountLogin(){
		return accountid!=null&&!accountid.equals("");
	}
	
	public String getImageSuffix() {
		return imageSuffix;
	}

	public Location getLocation(){
		return location;
	}
	
	public void setLocation(Location location){
		this.location = location;
	}

	public List<ArrayMap<String, String>> getAreaCodes() {
		return areaCodes;
	}
	
	public void setAreaCodes(List<ArrayMap<String, String>> areaCodes){
		this.areaCodes = areaCodes;
	}

	/**
	 * Joins the first key of each map with colons: two maps keyed 510104 and 510113 give
	 * 510104:510113, and an empty list gives an empty string. Every map must hold at least one
	 * entry, since keyAt(0) is read for each.
	 */
	public String getAreaIdString() {
		StringBuilder sb = new StringBuilder();
		for(int i=1;i<=areaCodes.size();i++){
			sb.append(areaCodes.get(i-1).keyAt(0));
			if(i!=areaCodes.size()){
				sb.append(":");
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a fresh list of seven single-entry maps on every call, each mapping a code to a
	 * district name, so a caller's changes never reach another caller's copy.
	 */
	public List<ArrayMap<String, String>> defaultArea() {
		List<ArrayMap<String, String>> def = new ArrayList<ArrayMap<String, String>>();
		 
		ArrayMap<String, String> q1 = new ArrayMap<String, String>();
		q1.put("510104", "锦江区");
		
		ArrayMap<String, String> q2 = new ArrayMap<String, String>();
		q2.put("510113", "青白江区");
		
		ArrayMap<String, String> q3 = new ArrayMap<String, String>();
		q3.put("510108", "成华区");
		
		ArrayMap<String, String> q4 = new ArrayMap<String, String>();
		q4.put("510112", "龙泉驿区");
		
		ArrayMap<String, String> q5 = new ArrayMap<String, String>();
		q5.put("510107", "武侯区");
		
		ArrayMap<String, String> q6 = new ArrayMap<String, String>();
		q6.put("510106", "金牛区");
		
		ArrayMap<String, String> q7 = new ArrayMap<String, String>();
		q7.put("510105", "青羊区");
		
		def.add(q1);
		def.add(q2);
		def.add(q3);
		def.add(q4);
		def.add(q5);
		def.add(q6);
		def.add(q7);
		
		// 以下地区不加入默认列表
		ArrayMap<String, String> q8 = new ArrayMap<String, String>();
		q8.put("510321", "荣县");
		
		ArrayMap<String, String> q9 = new ArrayMap<String, String>();
		q9.put("510322", "富顺县");
		
		ArrayMap<String, String> q10 = new ArrayMap<String, String>();
		q10.put("510311", "沿滩区");
		
		ArrayMap<String, String> q11 = new ArrayMap<String, String>();
		q11.put("510314", "大安区");
		
		ArrayMap<String, String> q12 = new ArrayMap<String, String>();
		q12.put("510303", "贡井区");
		
		ArrayMap<String, String> q13 = new ArrayMap<String, String>();
		q13.put("510302", "自流井区");
		
		return def;
	}

	private AppContext(){
		
		String pub = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArsLQh8Aw7m9K/jPnnLhF"
				+ "XZUvUraHT9yH1ojoUf1jfU9Sd2pumxJ2A5gTeH/1g2izgecw8ZUVWZ57Y2/4lCQ5"
				+ "nhn1yY9wZP/1RaEkyOEmaYA/XAQ41xk2xh7XXiL/mq1rUJB4a09VBzbpRme6eQLw"
				+ "jq1moQW5rJqIKoZltvsLJhO8aFoUw4JTX1OonCPTQ/De/WWth80VNRYEbG3GxgcL"
				+ "zspr0hD1xOVoOPGFyd5VHK7TZnZqRuBUjxV3n9Q4W/KqQpHpCde9WpW5dsWmMGrr"
				+ "h0SpkNTXynODwU0zRauMHq8lt12gFwUa7O/sTGFB9jMzJtkMwy7m9RwDopCXSA4E"
				+ "4QIDAQAB";
		
		// Decodes the embedded key text, then builds the key from the bytes; if either caught
		// exception occurs it is only printed, serverPubKey stays null, and getServerPublicKey
		// returns null.
		byte[] publicKeyBytes = Base64.decode(pub, Base64.DEFAULT);
		try {
			serverPubKey = RSAUtils.buildRSAPublicKey(publicKeyBytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	}

	public PublicKey getServerPublicKey() {
		return serverPubKey;
	}

	public String getWeixinPayAppid() {
		return weixinPayAppid;
	}
	public void setWeixinPayAppid(String weixinPayAppid) {
		this.weixinPayAppid = weixinPayAppid;
	}

	/**
	 * Posts one page transition to the URL mapped as page_access_log; the account is sent only
	 * when logged in, and the response text is ignored.
	 */
	public static void saveAccessLog(String formPage,String formFlag,String toPage,String toFlag,long residenceTime){
		AppContext acx = AppContext.getInstance();
		HttpPost post = new HttpPost(acx.getFullUrl("page_access_log"));
		if(acx.isAccountLogin()){
			post.addRequestParameter("account",acx.getAccount());
		}
		post.addRequestParameter("formPage",formPage);
		post.addRequestParameter("formFlag",formFlag);
		post.addRequestParameter("toPage",toPage);
		post.addRequestParameter("toFlag",toFlag);
		post.addRequestParameter("residenceTime",residenceTime);

		acx.getHttpExecutor().doRequest(post,new StringResponseListener() {
			@Override
			protected void onSuccess(String t) {

			}
		});
	}

	static class ApplicationContextHolder {
		private final static AppContext _instance = new AppContext();
	}
}
