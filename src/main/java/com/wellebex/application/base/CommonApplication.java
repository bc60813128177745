/*
 * Sets up app-wide services once per process: the parameter and runtime configs, the image loader
 * and its shared display options, quote market settings, the network-state receiver and quote font
 * scaling. The instance stores itself in a static field in onCreate so other code can reach it
 * through getInstance. The user getters read values by key from the Core config store. A shared
 * stock list supports wrap-around previous/next navigation. loadUserInfo sends an async request
 * whose reply the handler parses, writing the head image and nickname back into Core config.
 */
package com.wellebex.application.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.data.ParamConfig;
import com.wellebex.qii.data.RuntimeConfig;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.ConnectionManager;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.QuoteUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonApplication extends Application {

	/**
	 * Set at the start of onCreate, so it is null for any caller that runs before the Application
	 * is created.
	 */
	private static CommonApplication mCommonApplication;
	private List<Activity> activityList = new LinkedList<Activity>();
	private byte[] lock = new byte[0];
	private static File cacheDir = null;
	public static DisplayImageOptions mOptions;
	private boolean isL2Inited;
	private String sysTime;
	/**
	 * Shared by setStockLists, getStockIndex and the prev/next methods; it stays null until one of
	 * the setters runs.
	 */
	private ArrayList<Stock> mCommonStockLists;
	public boolean SplashInited;
	private ParamConfig paramConfig;
	private RuntimeConfig runtimeConfig = null;

	private boolean isConnecting;
	private boolean protect = false;

	// 行情插件是否加载成功
	private boolean quoteInitPassed = false;

	/**
	 * Nothing in this class clears the flag again after this call.
	 */
	public void passQuoteInit() {
		this.quoteInitPassed = true;
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate and the setup calls, so getInstance already works for
		// code that runs during startup.
		mCommonApplication = this;

		Log.i("CommonApplication", "***START***");

		super.onCreate();

		paramConfig = new ParamConfig(this);
		runtimeConfig = new RuntimeConfig(this);
		// Each config object is constructed first and only then initialised, parameter config
		// before runtime config.
		paramConfig.init();
		runtimeConfig.initConfig();
		GmuManager.init();
		// Runs after the configs and GmuManager are ready.
		init();
	}

	public void init() {
		// 使用UIL对图片进行加载
		initImageLoader(this);
		// 初始化UIL配置
		initDisplayImageOptions();
		// 初始化行情字段设置
		QuoteUtils.loadMarketInfos(this);
		// 注册网络状态变化接收器
		ConnectionManager.registerNetStateReceiver();
		// 初始化行情文字大小缩放比例
		DimensionUtils.initFontSize(this);
	}

	/**
	 * Returns null if called before onCreate.
	 */
	public static CommonApplication getInstance() {
		return mCommonApplication;
	}

	/**
	 * Returns the value just stored, which is the argument itself.
	 */
	public String setSysTime(String temSysTiem) {
		sysTime = temSysTiem;
		return sysTime;
	}

	public String getSysTime() {
		return sysTime;
	}

	/**
	 * 是否已初始化了L2
	 * 
	 * @return
	 */
	public boolean isL2Inited() {
		return isL2Inited;
	}

	/**
	 * This getter and the ones that follow each fetch the Core instance and return whatever is
	 * stored under their key. getToken and getUserToken read the same key.
	 */
	public String getHsid() {
		Core core = Core.getInstance(this);
		return core.readConfig("hsid");
	}

	public String getPhoneNo() {
		Core core = Core.getInstance(this);
		return core.readConfig("phone_no");
	}

	public String getNickName() {
		Core core = Core.getInstance(this);
		return core.readConfig("nike_name");
	}
	/**
	 * 登录后获取的 ticket , 即user_token
	 * 
	 * @return
	 */
	public String getToken() {
		Core core = Core.getInstance(this);
		return core.readConfig("user_token");
	}
	/**
	 * 登录后获取的 ticket , 即user_token
	 *
	 * @return
	 */
	public String getUserToken() {
		Core core = Core.getInstance(this);
		return core.readConfig("user_token");
	}

	/**
	 * 用户 ID
	 *
	 * @return
	 */
	public String getUserId_2() {
		Core core = Core.getInstance(this);
		return core.readConfig("uid");
	}

	/**
	 * 用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		Core core = Core.getInstance(this);
		return core.readConfig("username");
	}

	/**
	 * 游客的用户名
	 * 
	 * @return
	 */
	public String getGuestName() {
		Core core = Core.getInstance(this);
		return core.readConfig("guest_name");
	}

	/**
	 * 游客的ID
	 * 
	 * @return
	 */
	public String getGuestId() {
		Core core = Core.getInstance(this);
		return core.readConfig("guestId");
	}

	public String getScreenWidth() {
		Core core = Core.getInstance(this);
		return core.readConfig("screen_width");
	}

	public RuntimeConfig getRuntimeConfig() {
		return runtimeConfig;
	}

	public ParamConfig getParamConfig() {
		return paramConfig;
	}

	public void exit(Activity activity) {
		// Market field settings are saved before pages are cleared and the process is killed,
		// because work after killProcess cannot be relied on to run.
		QuoteUtils.saveMarketInfos(this);
		ActivityManager.getInstance().clearAllPages();
		android.os.Process.killProcess(android.os.Process.myPid());
		// 注销网络状态变化接收器
		ConnectionManager.unregisterNetStateReceiver();
	}

	public static void initImageLoader(Context context) {

		// Disk cache lives in a sub-folder of the app's own cache directory.
		cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"Wellebex_Qii_Cach/Cache");

		// 创建ImageLoader单例，
		// Create global configuration and initialize ImageLoader with this
		// configuration

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
				.threadPoolSize(3).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// 内存缓存大小
				.memoryCacheSize(2 * 1024 * 1024)
				// 10M硬盘SD卡缓存
				.discCacheSize(10 * 1024 * 1024)
				// 硬盘缓存文件名按MD5生成
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(40)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)).build();

		// Must run before any ImageLoader display call.
		ImageLoader.getInstance().init(config);

	}

	/** 初始化DisplayImageOptions */
	public void initDisplayImageOptions() {

		// Stored in the static mOptions for callers to pass to ImageLoader. One placeholder covers
		// loading, empty URI and failure. RGB_565 uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.qii_default_pic_big) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.qii_default_pic_big)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.qii_default_pic_big) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 解码时考虑图片的EXIF参数
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
				.displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(100)) // 是否图片加载好后渐入的动画时间
				.build(); // 构建完成

	}

	public void setStockLists(ArrayList<Stock> list) {
		mCommonStockLists = list;
	}

	public ArrayList<Stock> getStockLists() {
		return mCommonStockLists;
	}

	/**
	 * Copies the array into a new list; a null array leaves an empty list, not null.
	 */
	public void setStockLists(Stock[] list) {
		mCommonStockLists = new ArrayList<Stock>();
		if (list != null) {
			for (Stock s : list) {
				mCommonStockLists.add(s);
			}

		}
	}

	/**
	 * 获取给出股票对象在列表中的前一个股票对象
	 * 
	 * @param stock
	 * @return
	 */
	public Stock getPrevStock(Stock stock) {
		// If the stock is not found and the list has at least two entries, the first stock is
		// returned; a null or one-entry list gives null. Otherwise it steps back with wrap-around:
		// in [A,B,C], the stock before A is C.
		Stock tmpStock = null;
		int index = getStockIndex(stock);

		if (-1 == index) {
			if (null == mCommonStockLists || mCommonStockLists.size() <= 1) {
				return null;
			} else {
				return mCommonStockLists.get(0);
			}
		} else {
			if (0 == index) {
				index = mCommonStockLists.size() - 1;
			} else {
				--index;
			}

			tmpStock = mCommonStockLists.get(index);
		}

		return tmpStock;
	}

	/**
	 * 获取给出股票对象在列表中的下一个股票对象
	 * 
	 * @param stock
	 * @return
	 */
	public Stock getNextStock(Stock stock) {
		// Same not-found handling as getPrevStock; otherwise returns (index+1) % size, so in
		// [A,B,C] the stock after C (index 2) is index 3 % 3 = 0, A.
		Stock tmpStock = null;
		int index = getStockIndex(stock);

		if (-1 == index) {
			if (null == mCommonStockLists || mCommonStockLists.size() <= 1) {
				return null;
			} else {
				return mCommonStockLists.get(0);
			}
		} else {
			tmpStock = mCommonStockLists.get((++index)
					% mCommonStockLists.size());
		}

		return tmpStock;
	}

	/**
	 * 获取对应的股票在股票列表中的索引位置
	 * 
	 * @param stock
	 * @return 如果存在，则返回相应的索引值，如果不存在，则返回-1
	 */
	public int getStockIndex(Stock stock) {
		// Matches stock codes ignoring case and returns the first matching position. For example,
		// "sz000001" in [sh600000, SZ000001] gives 1. It gives -1 for a null stock, a null list, a
		// one-entry list, an empty code or no match.
		int ret = -1;

		if (null == stock && null != mCommonStockLists
				&& mCommonStockLists.size() > 0) {
			return ret;
		} else if (null != stock
				&& (null == mCommonStockLists || mCommonStockLists.size() == 1)) {
			return ret;
		}

		if (null != stock) {
			String code = stock.getStockcode();

			if (!TextUtils.isEmpty(code)) {
				ret = 0;
				for (Stock s : mCommonStockLists) {
					if (code.equalsIgnoreCase(s.getStockcode())) {
						return ret;
					} else {
						++ret;
					}
				}
				// 列表中没有该股票
				return -1;
			}
		}

		return ret;
	}

	/**
	 * 获取存放web页面的本地路径
	 * 
	 * @return
	 */
	public String getLocalWebPath() {
		String s1 = getInstance().getFilesDir().getAbsolutePath();
		return "file://" + s1 + "/" + "data" + "/";
	}

	/**
	 * Expects a reply shaped like {data:{user:{head_image, nike_name}}}. head_image is written
	 * only when hsid is non-blank, while the nickname is written whenever it is non-empty.
	 * getString throws on a missing key, so a reply without head_image also skips the nickname.
	 */
	private Handler mUserHeadImageHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				if(msg.obj instanceof JSONObject){
					JSONObject retObj = (JSONObject) msg.obj;
					if(retObj != null){
						if(retObj.has("data")){
							JSONObject data = retObj.optJSONObject("data");
							if(data.has("user")){
								JSONObject user = data.getJSONObject("user");
								String userImg = user.getString("head_image");
								if(!TextUtils.isEmpty(userImg)){
									String hsid = QIIConfig
											.getHsid();
									if (hsid != null
											&& !hsid.trim().isEmpty()) {
										Core core = Core.getInstance(CommonApplication.this);
										core.writeConfig("head_image", userImg);
									} 
								}
								String nickname = user.getString("nike_name");
								if(!TextUtils.isEmpty(nickname)){
									Core core = HybridApplication.getInstance(
											CommonApplication.this).getCore();
									
									core.writeConfig("nike_name", nickname);
								}
							}
							
						}
					}
				}
			} catch (Exception e) {
				// Any parse failure is only logged; values written before the failure stay in
				// config.
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * 获取用户头像
	 */
	public void loadUserInfo(){
		
		// Nothing is sent without an hsid. The current activity is passed to the request, and the
		// reply arrives at mUserHeadImageHandler.
		try {
			JSONObject reqParamObj=new JSONObject();
			String hsid = QIIConfig.getHsid();
			if (!TextUtils.isEmpty(hsid)) {
				reqParamObj.put("hsid", hsid);
				QIIHttpPost.sendAsyncPostRequest(ActivityManager
						.getInstance().getCurrentActivity(), "check_app_userheadimage_10004", "10004",
						reqParamObj, mUserHeadImageHandler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
