/*
 * Client-side wrapper for a media app's account and content web API. Each request method puts its
 * arguments into a map, turns it into JSON with Gson, and passes it with an ApiId to an
 * HttpSession. It returns whether the session accepted the asynchronous call, and results arrive
 * later through the HTTPObserver. Construction reads saved login data to choose a signed-in or
 * guest User, starts location updates that fill that User's coordinates, and builds one shared
 * session. Most requests go through getNewHttpSession, which blocks mobile-data use when the
 * wifi-only setting is on and otherwise builds a per-call session.
 */
package com.quaberex;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.http.opensourcesdk.CommonDataSave;
import com.http.opensourcesdk.HTTPObserver;
import com.http.opensourcesdk.HttpSession;
import com.http.opensourcesdk.ZS_DeviceInfo;
import com.zs.player.SystemsettingsActivity;
import com.zs.player.imageload.ImageUtils;
import com.zs.player.musicplayer.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class quaberex {
	/**
	 * Static and mutable: it is the endpoint given to the shared session in the constructor and to
	 * every per-call session, so a change affects only sessions built afterwards.
	 */
	public static String ZSURL="http://app.example/index.php/user";
	public static String ZSHEADIMGURL="http://app.example/";
	/**
	 * Shared session built in the constructor with an empty user id. DoLogin, DoQuickRegster and
	 * DoSuggest post through it directly, and every per-call session copies its iToken.
	 */
	public HttpSession iHttpSession;
	/**
	 * Returns null after a long toast when a context exists, the wifi-only setting is on and the
	 * device is not on wifi; callers treat null as a failed request. Otherwise it builds a new
	 * session on each call from the current iUser.id. It reads iHttpSession, so it needs a fully
	 * constructed object.
	 */
	public HttpSession getNewHttpSession()
	{
		if(icontext!=null&&SystemsettingsActivity.getIsOnlyUseWifi(icontext)&&!SystemsettingsActivity.isWifi(icontext))
		{
			Toast.makeText(icontext, "联网失败，您禁止了使用2G/3G/4G网络", Toast.LENGTH_LONG).show();
			return null;
		}
		else
		{
			HttpSession tmpHttpSession=new HttpSession(iUser.iYojoyaDictData.errorDict,iUser.iYojoyaDictData.ResourcesortDict, iUser.id, ZSURL);
			tmpHttpSession.curUserId=iUser.id;
			// The token is read at call time, so whatever token the shared session holds when the
			// request is made is carried over.
			tmpHttpSession.iToken=iHttpSession.iToken;
			return tmpHttpSession;
		}
	}
	DisplayMetrics dm=null;
	public String tmpCurRelation; 
	public double screenWidth,screenHeight;
	Context icontext;
	public boolean isExperienceMode;//是否是游客模式
	public quaberex(Context PContext)
	{
		icontext=PContext;
		dm = PContext.getResources().getDisplayMetrics();
		// Pixel sizes are taken once, from the display metrics current at construction.
		screenWidth=dm.widthPixels;
		screenHeight=dm.heightPixels;
		// CommonDataSave and ZS_DeviceInfo must exist before the User is built, because User takes
		// the device info and the login test below reads CommonDataSave's static fields.
		iCommonDataSave=new CommonDataSave(PContext);
		izsDeviceInfo=new ZS_DeviceInfo(PContext);
		// Either a non-empty saved username or a non-empty third-party id alone counts as a prior
		// login. Only when both are null or empty does the object start in guest mode, with a User
		// built from device info alone.
		if(((CommonDataSave.lastLoginUsername!=null&&!CommonDataSave.lastLoginUsername.equals(""))||(CommonDataSave.lastLoginThirdId!=null&&!CommonDataSave.lastLoginThirdId.equals("")))){//之前已经登录过了
			//说明之前登录过  进入随息模式
			iUser=new User(PContext,CommonDataSave.lastLoginUsername,CommonDataSave.lastLoginThirdId,izsDeviceInfo);
			isExperienceMode=false;
		}
		else//从来没有登录过  进入游客模式
		{
			iUser=new User(izsDeviceInfo);
			isExperienceMode=true;
		}
		// Location updates start before the shared session exists; the listener writes only to
		// iUser, so this order is safe for it.
		GetGeolocation(PContext);	
		// The shared session gets an empty user id; getNewHttpSession supplies iUser.id per call
		// instead.
		iHttpSession=new HttpSession(PContext,iUser.iYojoyaDictData.errorDict,iUser.iYojoyaDictData.ResourcesortDict,"",this.ZSURL);
	}
	
	
    public CommonDataSave iCommonDataSave;
    public ZS_DeviceInfo izsDeviceInfo;
    public User iUser;

    LocationManager locationManager;
    public String GetNowTimeString()
    {
        // A new formatter is made on each call, using the device's default time zone and 24-hour
        // hours. ChangeUserInfo sends the result as lastlogintime.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
    
    
    
    /**
     * Posts through the shared session, so the wifi-only check is not applied to login.
     */
    public boolean DoLogin(String aUserNameStr, String aPassWord,String aDeviceToken,boolean aWillSave,HTTPObserver aHTTPObserver){
    	HashMap<String,Object> map=new HashMap<String,Object>();
    	// A null latitude means no location fix has been stored yet, so both coordinate keys are
    	// left out. The listener writes longitude together with latitude.
    	if(iUser.latitude!=null)
    	{
        	map.put("username", aUserNameStr);
        	map.put("password", aPassWord);
        	map.put("deviceid", aDeviceToken);
        	map.put("latitude",iUser.latitude);
        	map.put("longitude", iUser.longitude);
    	}
    	else
    	{
        	map.put("username", aUserNameStr);
        	map.put("password", aPassWord);
        	map.put("deviceid", aDeviceToken);
    	}
    	  Gson gson = new Gson();
          String contentJsonStr = gson.toJson(map);
          return iHttpSession.AsynRequestApi(ApiId.DOLOGIN, "json", contentJsonStr,null, aHTTPObserver);
    }
    
    /**
     * Adds deviceid, latitude and longitude to the caller's own map, replacing any such keys, then
     * posts through the shared session. Unlike DoLogin, it puts the coordinates in even when no
     * fix has arrived and they are still null.
     */
    public boolean DoQuickRegster(HashMap<String,Object> map, HTTPObserver aHTTPObserver){
	      map.put("deviceid", izsDeviceInfo.pushChannel);
      map.put("latitude",iUser.latitude);
      map.put("longitude", iUser.longitude);
  	  Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return iHttpSession.AsynRequestApi(ApiId.REGSTER, "json", contentJsonStr,null, aHTTPObserver);
  }
    
    /**
     * Sends the map unchanged with the caller's api id. False means either the wifi-only check
     * blocked the request or the session refused it.
     */
    public boolean SubmitUserInfo(int apiid,HashMap<String,Object> map,int aWebSortFlag,HTTPObserver aHTTPObserver){
  	  Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        // getNewHttpSession runs twice here, once for the null test and once to send, so the
        // request goes out on a second new session.
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(apiid,
						"json", contentJsonStr, null,
						aHTTPObserver);
  }
    
    public boolean SubmitXGtoken(int apiid,HashMap<String,Object> map,HTTPObserver aHTTPObserver){
    	  Gson gson = new Gson();
          String contentJsonStr = gson.toJson(map);
          return getNewHttpSession() == null ? false
  				: getNewHttpSession().AsynRequestApi(apiid,
  						"json", contentJsonStr, null,
  						aHTTPObserver);
    }
    
    /**
     * The body is fixed, holding only the same devicetype value that ChangeUserInfo sends.
     */
    public boolean AppToUpdate(HTTPObserver aHTTPObserver){
    	HashMap<String,Object> map=new HashMap<String,Object>();
    	map.put("devicetype", "301");
  	    Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(ApiId.APPTOUPDATE,
						"json", contentJsonStr, null,
						aHTTPObserver);
  }
    /**
     * Equatorial earth radius in kilometres, so GetDistance returns kilometres.
     */
    private static final double EARTH_RADIUS = 6378.137;
	private static double rad(double d)
	{
	   // Converts degrees to radians; for example, rad(180) gives Math.PI.
	   return d * Math.PI / 180.0;
	}
	// Haversine distance in km, rounded to four decimals
	public double GetDistance(double lat1, double lng1, double lat2, double lng2)
	{
		   // Worked example for (0,0) to (0,1): a = 0, b ≈ 0.0174533, the square-root term ≈
		   // 0.0087265, s ≈ 0.0174533 radians, and times the radius ≈ 111.3195 km.
		   double radLat1 = rad(lat1);
		   double radLat2 = rad(lat2);
		   double a = radLat1 - radLat2;
		   double b = rad(lng1) - rad(lng2);
		   double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + 
		    Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
		   s = s * EARTH_RADIUS;
		   // Scales up, rounds half up to a long, and scales back, so 111.31949… becomes 111.3195.
		   s = Math.round(s * 10000) / 10000.0;
		   return s;
	}
	
	public LocationClient mLocationClient = null;
	public void GetGeolocation(Context context){	
		// A new client is created on every call and the previous mLocationClient reference is
		// replaced. Fixes update only iUser; requests read the coordinates when each one is built.
		mLocationClient = new LocationClient( context );
		if (mLocationClient.isStarted()) {
        	mLocationClient.stop();
		}
		mLocationClient.start();
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
					if (location != null) {
						try{
							// Coordinates are stored as decimal strings made from the doubles, and
							// any exception sets both to "0". A null location leaves the previous
							// values untouched.
							iUser.latitude = location.getLatitude()+"";
							iUser.longitude = location.getLongitude()+"";
						}catch (Exception e) {
							iUser.latitude ="0";
							iUser.longitude ="0";
						}
						Log.v("yojoya_SDK---",iUser.latitude+"--"+iUser.longitude);
					}
			}

			@Override
			public void onReceivePoi(BDLocation location) {
			}
		});
	}

    /**
     * Adds the user id, the ZS_DeviceInfo fields, the current coordinates and the current time to
     * the caller's map. Same-named keys the caller supplied are overwritten, so these fields
     * always come from this object.
     */
    public boolean ChangeUserInfo(int APIID,HashMap<String,Object> map,HTTPObserver aHTTPObserver){
    	map.put("id", iUser.id);
    	map.put("devicetype", "301");
    	map.put("deviceid", izsDeviceInfo.pushChannel);
    	map.put("deviceudid", izsDeviceInfo.deviceUDID);
    	map.put("hardwaremacaddress", izsDeviceInfo.hardwareMacAddress);
    	map.put("ossystemversion",izsDeviceInfo.osSystemVersion);
    	map.put("belongwho",izsDeviceInfo.belongWho);
    	map.put("hardwareplatformdes",izsDeviceInfo.hardwarePlatformDes);
    	map.put("longitude", iUser.longitude);
    	map.put("hardwareplatform",izsDeviceInfo.hardwarePlatform);
    	map.put("latitude",iUser.latitude);
    	map.put("lastlogintime", GetNowTimeString());
    	map.put("ossystemname",izsDeviceInfo.osSystemName);
    	map.put("appbuild",izsDeviceInfo.appBuild);
    	map.put("appname","ZS_PLAYER");
    	map.put("appversion", izsDeviceInfo.appVersion);
  	  Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(APIID, "json",contentJsonStr,null, aHTTPObserver);
  }
    
    
    /**
     * Uses the shared session, so it skips both the wifi-only check and the per-call user id.
     */
    public boolean DoSuggest(String content,HTTPObserver aHTTPObserver){
    	HashMap<String,Object> map=new HashMap<String,Object>();
    	map.put("content", content);
  	  Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return iHttpSession.AsynRequestApi(ApiId.DOSUGGEST, "json", contentJsonStr,null, aHTTPObserver);
  }
    
    
    public boolean GetShareDetail(HashMap<String,Object> map,int aWebSortFlag,HTTPObserver aHTTPObserver){
    	Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(ApiId.GETSHAREDETAIL, "json", contentJsonStr,null, aHTTPObserver);
  }
    

    /**
     * Takes any java.util.Map, unlike its neighbours, which require a HashMap; Gson serializes
     * either the same way.
     */
    public boolean GetFindList(int apiId,java.util.Map<String,Object> map,int aWebSortFlag,HTTPObserver aHTTPObserver){
    	Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(apiId, "json", contentJsonStr,null, aHTTPObserver);
  }

    public boolean SavePlayRecord(int apiId,HashMap<String,Object> map,int aWebSortFlag,HTTPObserver aHTTPObserver){
    	Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(apiId, "json", contentJsonStr,null, aHTTPObserver);
  }
    public boolean Submit(int apiid,HashMap<String,Object> map,int aWebSortFlag,HTTPObserver aHTTPObserver){
    	  Gson gson = new Gson();
          String contentJsonStr = gson.toJson(map);
      
          return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(apiid, "json", contentJsonStr,null, aHTTPObserver);
    }
    public boolean SubmitQuestion(int apiid,HashMap<String,Object> map,int aWebSortFlag,HTTPObserver aHTTPObserver){
    	  Gson gson = new Gson();
          String contentJsonStr = gson.toJson(map);
          return getNewHttpSession() == null ? false
					: getNewHttpSession().AsynRequestApi(apiid, "json", contentJsonStr,null, aHTTPObserver);
    }
    /**
     * Sends an empty body, so the api id alone selects the data returned.
     */
    public boolean  GetPlayRecord(int apiId,int aWebSortFlag,HTTPObserver aHTTPObserver)
    {
		return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(apiId, "json", "",null, aHTTPObserver);

    }
    
    
    public boolean GetAdvertisement(HTTPObserver aHTTPObserver)
    {
		return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(ApiId.ADVERTISEMENT, "json", "", null,
						aHTTPObserver);
    }
    /**
     * The bitmap is turned into bytes before the session check, and the send result is dropped.
     * The caller learns the outcome only through the observer, and gets no notice when the
     * wifi-only check blocks the upload.
     */
    public void UploadAvatarJpegImage(int apiId,Bitmap bm,HTTPObserver aHTTPObserver)
    {
    	byte[] avatarImageByte=ImageUtils.Bitmap2Bytes(bm);
		if (getNewHttpSession() != null)
			this.getNewHttpSession().AsynRequestNoEncryApi(apiId,
					"jpg", avatarImageByte, null, aHTTPObserver);
    }
    public boolean UploadRecordFile(String filePath,HTTPObserver aHTTPObserver)
    {
    	 // The buffer is sized from File.length() cast to int, and the whole file is held in
    	 // memory before sending.
    	 File file = new File(filePath);
         byte[] fileBytes = new byte[(int) file.length()];
         try {
        	 //用来读取本地文件的
             RandomAccessFile raf = new RandomAccessFile(file, "r");
             // Starts at the first byte, and one read call fills the buffer from there.
             raf.seek(0);
             raf.read(fileBytes);
             raf.close();
         } catch (FileNotFoundException e) {
             e.printStackTrace();
             // On a read failure the observer gets code -1 with the exception text and nothing is
             // sent. A blocked session, by contrast, returns false without notifying the observer.
             aHTTPObserver.HttpEvent(-1, e.toString()); // 读不到录音: 不上传, 报失败
             return false;
         } catch (IOException e) {
             e.printStackTrace();
             aHTTPObserver.HttpEvent(-1, e.toString());
             return false;
         }
		// Raw bytes go through AsynRequestNoEncryApi with the "mp3" tag instead of JSON.
		return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestNoEncryApi(
						ApiId.UPLOADRECORDFILE,
						"mp3", fileBytes, null, aHTTPObserver);
    }
    public void UploadRecordCoverImage(Bitmap bm,HTTPObserver aHTTPObserver)
    {
    	// Follows the same pattern as the avatar upload, but uses ImageUtil's conversion, a fixed
    	// api id and the "png" tag.
    	byte[] coverImageByte=ImageUtil.bitmapToByte(bm);
		if (getNewHttpSession() != null)
			this.getNewHttpSession().AsynRequestNoEncryApi(
					ApiId.UPLOADRECORDCOVERIMG,
					"png", coverImageByte, null, aHTTPObserver);
    }
    /**
     * This and the request methods below differ only in their fixed ApiId. The map's keys are
     * whatever the caller put in, and the map is serialized unchanged.
     */
    public boolean SaveRecord(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
    	  Gson gson = new Gson();
          String contentJsonStr = gson.toJson(map);
          return getNewHttpSession() == null ? false
					: getNewHttpSession().AsynRequestApi(ApiId.SAVERECORD, "json", contentJsonStr,null, aHTTPObserver);
    }
    public boolean RecordMyChannel(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
    	  Gson gson = new Gson();
          String contentJsonStr = gson.toJson(map);
          return getNewHttpSession() == null ? false
					: getNewHttpSession().AsynRequestApi(ApiId.RECORD_MY_CHANNEL, "json", contentJsonStr,null, aHTTPObserver);
    }
    /**
     * A blocked session gives false here just as a refused request does, so callers cannot tell
     * the two apart from the return value.
     */
    public boolean DeleteMircoBo(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
  	  Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(ApiId.DELETE_MY_MIRCOBO, "json", contentJsonStr,null, aHTTPObserver);
    }
    public boolean RecordSquare(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
    	  Gson gson = new Gson();
          String contentJsonStr = gson.toJson(map);
          return getNewHttpSession() == null ? false
					: getNewHttpSession().AsynRequestApi(ApiId.RECORD_SQUARE, "json", contentJsonStr,null, aHTTPObserver);
    }
    public boolean RecordActivitiesList(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
  	  Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(ApiId.RECORD_ACTIVITIES_LIST, "json", contentJsonStr,null, aHTTPObserver);
    }
    public boolean RecordActivitiesDetail(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
  	  Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(ApiId.RECORD_ACTIVITIES_DETAIL, "json", contentJsonStr,null, aHTTPObserver);
    }
    /**
     * Shares its body with the methods around it; only the ApiId sets what the server does with
     * the map.
     */
    public boolean RecordAttention(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
  	  Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(ApiId.RECORD_ATTENTION, "json", contentJsonStr,null, aHTTPObserver);
    }
    public boolean MyAttention(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
    	  Gson gson = new Gson();
          String contentJsonStr = gson.toJson(map);
          return getNewHttpSession() == null ? false
					: getNewHttpSession().AsynRequestApi(ApiId.MY_ATTENTION, "json", contentJsonStr,null, aHTTPObserver);
      }
    /**
     * The result reports only that the request was queued; the server's reply goes to
     * aHTTPObserver.
     */
    public boolean Hot_ATTENTION(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
  	  Gson gson = new Gson();
        String contentJsonStr = gson.toJson(map);
        return getNewHttpSession() == null ? false
				: getNewHttpSession().AsynRequestApi(ApiId.HOT_ATTENTION, "json", contentJsonStr,null, aHTTPObserver);
    }
    public boolean ModifyChannelName(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
    	  Gson gson = new Gson();
          String contentJsonStr = gson.toJson(map);
          return getNewHttpSession() == null ? false
					: getNewHttpSession().AsynRequestApi(ApiId.RECORD_MODIFY_CHANNEL_NAME, "json", contentJsonStr,null, aHTTPObserver);
      }
    /**
     * Returns false on a blocked session, like the other per-call requests.
     */
    public boolean RecordMyActivities(HashMap<String,Object> map,HTTPObserver aHTTPObserver){
    	  Gson gson = new Gson();
          String contentJsonStr = gson.toJson(map);
          return getNewHttpSession() == null ? false
					: getNewHttpSession().AsynRequestApi(ApiId.RECORD_MY_ACTIVITIES_LIST, "json", contentJsonStr,null, aHTTPObserver);
      }
}
