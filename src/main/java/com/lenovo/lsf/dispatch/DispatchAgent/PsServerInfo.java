/*
 * Resolves the base URL of a backend service by asking a lookup (LDS) server and caching the
 * answer in the "ldsCache" shared preferences. queryServerUrl first reconciles the stored
 * lookup-server address with an optional override read from another app's lds.cfg, and clears the
 * cache when the server changes. It then returns a cached URL still within its TTL, or queries the
 * server up to three times, with parseServerUrl storing the address, TTL and fetch time. A
 * hard-coded per-service default covers failures.
 */
package com.lenovo.lsf.dispatch.DispatchAgent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.Time;

import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PsServerInfo {
	/**
	 * Status code of the latest lookup attempt as a string. It is null until a request is made and
	 * is overwritten on each retry, so after three failures it holds the third attempt's code.
	 */
	private static String mErrorCode = null;
    private static String defLds = "http://lds.service.example/";
    private static PsPushHttpRequest mRequest = new PsPushHttpRequest(false);
	
    /**
     * Maps short aliases to the seven-character ids used in the query and as cache-key prefixes;
     * any other value passes through unchanged, e.g. "pay" gives "rpay001" and "rpay001" stays
     * "rpay001".
     */
    private static String getSid(String sid) {
        String retSid = null;
        if ("rwebdsk".equals(sid)) {
        	retSid = "rpbs001";
        } else if ("rfw0001".equals(sid)) {
        	retSid = "rfus001";
        } else if ("pay".equals(sid)) {
        	retSid = "rpay001";
        } else if ("psb".equals(sid)) {
        	retSid = "rpsb001";
        } else if ("uss".equals(sid)) {
        	retSid = "russ001";
        } else if ("wth".equals(sid)) {
        	retSid = "rwthr01";
        }else {
        	retSid = sid;
        }
        return retSid;
    }
    
	/**
	 * Fallback for a canonical id when the lookup yields no address; ids not listed give null, so
	 * queryServerUrl can return null.
	 */
	private static String getDefalutUrl(String sid) {
		String retUrl = null;
    	if ("rpbs001".equals(sid)) {
    		retUrl = "http://pbs.service.example/";
    	} else if ("rfus001".equals(sid)) {
    		retUrl = "http://fus.service.example/";
    	} else if ("rpay001".equals(sid)) {
    		retUrl ="https://pay.service.example/";
    	} else if ("rpsb001".equals(sid)) {
    		retUrl = "http://psb.service.example/";
    	} else if ("russ001".equals(sid)) {
    		retUrl = "https://uss.service.example/";
    	} else if ("rwthr01".equals(sid)) {
    		retUrl = "http://wth.service.example/";
    	} else if ("rapp001".equals(sid)) {
    		retUrl = "http://ams.service.example/";
    	}
    	return retUrl;
    }

    /**
     * 通过serviceid请求serviceurl.现在用到的有：
     * rpbs001(webdirectory)  rfus001(fusmanager)  rpay001(pay)  rpsb001(patch&bcr)
     * russ001(uss)           rwthr01(wth)         为避免重复，需要保存
     * 1、首次请求本地没有
     * 2、本地缓存超时
     * 3、lds.cfg内容和本地记录不一致
     * 
     */
    public static String queryServerUrl(Context context, String sid) {
    	// 1,首先知道用户改变的lds地址，并保存起来
    	String RemoteLds = getChangeServerAddress(context);// 域名,ip等形式
        // An absent "lds" entry means a fresh cache, so it is wiped and seeded with the built-in
        // server as the query base.
        String LocalLds = getValue(context,"lds");
    	if (LocalLds == null) {
    		LocalLds = defLds; // 在这里更换不同的服务器
    		delAllValues(context);
    		setValue(context,"lds",LocalLds);
    	}
    	// An override that differs from the stored server invalidates every cached URL, since
    	// those came from the old server.
    	if (RemoteLds != null && !RemoteLds.equals(LocalLds)) {
    		delAllValues(context);
    		setValue(context,"lds",RemoteLds);
    	}

        // Cache keys are this id plus a suffix, e.g. "rpay001url", "rpay001ttl", "rpay001time".
        String serviceid = getSid(sid);
        // 3,查找本地缓存，判断是否存在，并判断是否超时
        String oldurl;
        try {
        	oldurl = getValue(context,serviceid + "url");
        	if (oldurl != null && !"".equals(oldurl)) {
        		String soldtime = getValue(context, serviceid + "time");
        		String soldttl =  getValue(context, serviceid + "ttl");
        		// Entries expire 60 s before their TTL ends: fetched at 1000 s with TTL 3600 gives
        		// 4540, so the URL is reused while the current second is below 4540. A missing
        		// time or ttl makes Long.valueOf throw, and the catch falls through to a fresh
        		// lookup.
        		long ttltime = Long.valueOf(soldtime) + Long.valueOf(soldttl) - 60;
        		
        		Time newtime = new Time();
        		newtime.setToNow();
        		long curtime = newtime.toMillis(false) / 1000;

        		if(curtime < ttltime){
        			return oldurl;
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        // 从LDS服务器拿到服务器地址，并回存
        String didt = "unknown";
        String did = "unknown";
        // If either device lookup throws, both query values end up "unknown".
        try {
            didt = PsDeviceInfo.getDeviceidType(context);
            did = PsDeviceInfo.getDeviceId(context);
        } catch (Exception e) {
            didt = "unknown";
        }
        // Read again because an override may have just replaced LocalLds; the base must end with a
        // slash since the path is appended directly.
        String ldsServer = getValue(context,"lds");
        String url = ldsServer + "addr/1.0/query?"
                    + "sid=" + serviceid
                    + "&didt=" + didt
                    + "&did=" + did;
        String retUrl = null;
        // Sleeps 1 s after the first failure and 2 s after the second, so the calling thread
        // blocks for the requests plus up to 3 s.
        for (int i = 0; i < 3; i++) {
            PsPushHttpReturn ret = mRequest.executeHttpGet(context, url);
            mErrorCode = String.valueOf(ret.code);
            if (ret.code == 200) {
                retUrl = parseServerUrl(context, ret.reader, serviceid);
                // Any 200 ends the loop even if no address is parsed; the default then stands in.
                return retUrl != null ? retUrl : getDefalutUrl(serviceid);
            } else {
                if (i != 2) {
                    try {
                        Thread.sleep((i + 1) * 1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        // 三次请求都失败则使用默认地址
        retUrl = getDefalutUrl(serviceid);
        return retUrl;
    }

    /**
     * @param sid  请求时的Serviceid
     */
    private static String parseServerUrl(Context context, Reader reader, String sid) {
        // Keeps the text of the last Address and TTL elements anywhere in the reply, matching tag
        // names without regard to case.
        String url = null;
        String ttl = null; // 超时时间直接用
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xp = factory.newPullParser();
            xp.setInput(reader);
            int eventType = xp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xp.getName().equalsIgnoreCase("Address")) {
                        url = xp.nextText();
                    }
                    if (xp.getName().equalsIgnoreCase("TTL")) {
                        ttl = xp.nextText();
                    }
                }
                eventType = xp.next();
            }
            
			// Caches only when both were found, so a reply without TTL leaves the previous entry
			// untouched.
			if (url != null && ttl != null) {
				Time time = new Time();
				time.setToNow();
				setValue(context, sid + "url", url);
				setValue(context, sid + "ttl", ttl);
				setValue(context, sid + "time", String.valueOf(time.toMillis(false) / 1000));
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 解析的地址失败则使用上次成功的地址
        if (url == null) {
        	url = getValue(context, sid + "url");
        }
        return url;
    }
    
    public static String getLastError() {
        return mErrorCode;
    }

    /**
     * 读取ChangeServerAddress应用写入的files/lds.cfg的第一行作为lds地址
     */
	private static String getChangeServerAddress(Context context) {
        String filename = null;
        
        // Any failure, such as the package or file being absent, yields null, meaning no override;
        // the first line is used untrimmed.
        try {
            PackageManager pm = context.getPackageManager();
            
            filename = pm.getApplicationInfo("com.lenovo.ChangeServerAddress", PackageManager.GET_META_DATA).dataDir;
            filename += "/files/lds.cfg";
            
            File f = new File(filename);
            BufferedReader reader = new BufferedReader(new FileReader(f));
            String line = reader.readLine();
            reader.close();
            if (line != null) {
                return line;
            }
        } catch (Exception e) {
        }
        
        return null;
    }

	public static String getValue(Context context,String sid){
		String ret=null;
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			
			if (!sp.contains(sid)) {
				return null;
			}
			else {
				ret = sp.getString(sid, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Synchronous commit of one key; returns the commit result, or false on an exception.
	 */
	public static boolean setValue(Context context,String serviceid,String value){
		boolean flag = false;
		
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(serviceid, value);
			flag = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	/**
	 * Removes every key including "lds", so callers store the server again afterwards; an empty
	 * file returns true without committing.
	 */
	private static boolean delAllValues(Context context){
		boolean bret = false;
		Map<String,?> map = null;
		
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor= sp.edit();
			
			map = sp.getAll();
			Iterator i = null;
			if (map !=null && !map.isEmpty()) {
				i = map.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry ety = (Map.Entry) i.next();
					String key = ety.getKey().toString();
					
					editor.remove(key);
				}
			}
			else {
				return true;
			}
			bret = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bret;
	}
}
