/*
 * Shows the detail page of one app from a store listing, with an info tab and a comments tab, and
 * lets a logged-in user post a star-rated comment. onCreate reads the listing passed in as GMU
 * input and starts two background requests, one for version and developer data and one for the
 * comment list. Each request, when it finishes, posts showDisplay to the UI thread, so that method
 * runs once per completed request and uses whatever both have delivered so far. Posting a comment
 * is a chain: a GET resolves the user's id, a Handler builds a JSON body, a POST sends it, and on
 * HTTP 201 the comment list is fetched again.
 */
package com.wellebex.qii.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindMoreDetailFragment extends FragmentLightGmu {
	/**
	 * Set from the inflater in getContentView; used to inflate views and show toasts, so code that
	 * runs before that method sees it as null.
	 */
	private Context mContext;
	/**
	 * 发现更多详细页面大的View
	 */
	private View findmoredetailView;
	/**
	 * 访问详细页面通用过渡View
	 */
	private LinearLayout changeContainerParentLayout;
	/**
	 * Tab bodies: only one of these two containers is visible at a time, swapped by the two tab
	 * headers.
	 */
	private LinearLayout accessContainerLayout;
	private LinearLayout commentContainerLayout;
	private TextView accessLongRectangleView;
	private TextView commentLongRectangleView;
	/**
	 * 访问详细页面上部详细信息View
	 */
	private View findmoredetailaccessView;
	/**
	 * 评论详细页面上部详细信息View
	 */
	private View findmoredetailcommentView;
	/**
	 * The "param" object from the GMU input params, read in onCreate. It supplies clientId, name,
	 * img, detail, desc, accessNum, clientType, grade, screenshots and url.
	 */
	private JSONObject findmoredetailaccessJsonobject;
	/**
	 * Filled on a background thread by requestClientVersionByURL. showDisplay reads clientVersion
	 * and updateDate from the lastVersion object.
	 */
	public JSONObject findmoredetailaccessSoloAppInformation_clientJsonobject;
	public JSONObject findmoredetailaccessSoloAppInformation_lastVersionJsonobject;
	/**
	 * Comment row views built by fillCommentData. Each refill clears the list and then adds all of
	 * its views to userCommentsLayout.
	 */
	private ArrayList<View> commentsArrayList = new ArrayList<View>();
	/**
	 * The "rh:doc" array from the comment request. Element 0 is where showDisplay reads the
	 * allPoint and Star1..Star5 totals, and comment rows are drawn only from index 1 upward.
	 */
	public JSONArray commentEmmbedJsonArray;
	/**
	 * 评论数量标志变量,用于评论时累加
	 */
	private static int commentNumStatic = 1;
	/**
	 * Lowest array index in the comments page currently shown. It is static, so it is shared by
	 * all instances, and onPause resets it.
	 */
	private static int arraylistEndFlag = 0;
	/**
	 * 真正的VIEW对象
	 */
	private View target = null;
	/**
	 * 程序类型HashMap
	 */
	private static HashMap<String, String> appTypeHashMap = new HashMap<String, String>();
	/**
	 * Kept so the comment list can be fetched again with the same query after a comment is posted.
	 */
	private String commentNumURL;
	private String commentTitleString;
	private String commentContentString;
	/**
	 * Rating chosen in the comment dialog, as the string "1" to "5". It is sent as pointScore.
	 */
	private String commentLevel;
	static {
		// Maps the listing's clientType code to a category label. A code that is not in the map
		// leaves the category text null.
		appTypeHashMap.put("1", "金融-交易类");
		appTypeHashMap.put("2", "金融-非交易类");
		appTypeHashMap.put("3", "金融-其他");
		appTypeHashMap.put("4", "娱乐休闲类");
		appTypeHashMap.put("5", "编程大赛作品");
	}
	/**
	 * 省略的信息内容
	 */
	private String contentDesc;
	/**
	 * 开发者名称
	 */
	public String dev_name;
	/**
	 * Set after a successful post so that the next showDisplay run opens the comments tab.
	 */
	private Boolean isNeedActiveShowAllCommentFunction = false;

	/********************* detail 页面 分星级显示所需要的的变量定义 start *************************
	 * onestarline:一星评价条形色块 twostarline:二星评价条形色块 threestarline:三星评价条形色块
	 * fourstarline:四星评价条形色块 fivestarline:五星评价条形色块
	 **********************/
	private ImageView onestar_line;
	/**
	 * Bar widths are set in showDisplay in proportion to each star level's share of all ratings.
	 */
	private ImageView twostar_line;
	private ImageView threestar_line;
	private ImageView fourstar_line;
	private ImageView fivestar_line;
	/**
	 * Found in showDisplay rather than getContentView. The field stays null until a request has
	 * finished.
	 */
	private TextView commentNum;
	private TextView total_starNum;
	/**
	 * Shown only when there are more comment rows than fit on one page.
	 */
	private TextView showMoreComment;

	/*************************** detail 页面后面加载的两个横线 ******************************/
	private ImageView specialLine1;
	/**
	 * Divider lines around the comment list, toggled together with showMoreComment.
	 */
	private ImageView specialLine2;
	/*************************** 每个评论的容器 ************************************/
	private LinearLayout userCommentsLayout;

	/**
	 * Runs before the view exists and starts both network requests right away. The field it sets
	 * here is needed later by getContentView, showDisplay and the click handlers. Any failure,
	 * such as a missing "param" or "clientId", is only printed, and no request starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			findmoredetailaccessJsonobject = getGmuConfig().getInputParams().getJSONObject("param");
			// 请求条目的详细内容
			String appDetailInformationByURLString = CommonApplication.getInstance().getString(R.string.find_more_store_root) + "client/detail.json?clientId=" + findmoredetailaccessJsonobject.getString("clientId");
			// The handler argument is passed along, but the results are stored in fields by the
			// request thread, which then posts showDisplay itself.
			requestClientVersionByURL(appDetailInformationByURLString, mSoloAppDetailInformationHandler);

			// 组拼获取用户评论的URL信息
			JSONObject commentNumJsonObject = new JSONObject();
			commentNumJsonObject.put("appid", findmoredetailaccessJsonobject.getString("clientId"));
			// The filter is the JSON {"appid": clientId}, URL-encoded and sorted by time. The
			// string is stored because commitCommenSecondStep runs the same query again.
			commentNumURL = CommonApplication.getInstance().getString(R.string.find_more_store_root) + "data/api/v1/service/points?sort_by=time&filter=" + URLEncoder.encode(commentNumJsonObject.toString(), "UTF-8");
			// Passes no handler. The request thread stores commentEmmbedJsonArray and posts
			// showDisplay on its own.
			requestCommentByURL(commentNumURL, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		try {
			// Fills only the static part of the page from the listing JSON. Version, developer,
			// rating bars and comments are added by showDisplay once the network data arrives.
			mContext = inflater.getContext();
			findmoredetailView = View.inflate(mContext, R.layout.findmoredetail, null);
			changeContainerParentLayout = (LinearLayout) findmoredetailView.findViewById(R.id.changeContainerParentLayout);
			accessContainerLayout = (LinearLayout) findmoredetailView.findViewById(R.id.accessContainer);
			commentContainerLayout = (LinearLayout) findmoredetailView.findViewById(R.id.commentContainer);

			accessLongRectangleView = (TextView) findmoredetailView.findViewById(R.id.accessLongRectangle);
			commentLongRectangleView = (TextView) findmoredetailView.findViewById(R.id.commentLongRectangle);

			// Both tab bodies are inflated here and added to their containers at the end of this
			// method. showDisplay and showAllComment later look up children inside them.
			findmoredetailaccessView = View.inflate(mContext, R.layout.findmoredetail_access, null);
			findmoredetailcommentView = View.inflate(mContext, R.layout.findmoredetail_comment, null);
			userCommentsLayout = (LinearLayout) findmoredetailcommentView.findViewById(R.id.userComments);
			showMoreComment = (TextView) findmoredetailcommentView.findViewById(R.id.showMoreComment);

			specialLine1 = (ImageView) findmoredetailcommentView.findViewById(R.id.specialLine1);
			specialLine2 = (ImageView) findmoredetailcommentView.findViewById(R.id.specialLine2);
			// 第一部分上部图片
			ImageView firstPartUppartImage = (ImageView) findmoredetailView.findViewById(R.id.firstPartUppartImage);
			// 图片的路径
			String imgUrl = CommonApplication.getInstance().getString(R.string.find_more_store_root) + "apps/" + findmoredetailaccessJsonobject.getString("name") + "/" + findmoredetailaccessJsonobject.getString("img");
			// The header image lives at <root>apps/<name>/<img>. Screenshots below use the same
			// apps/<name>/ prefix.
			ImageLoader.getInstance().displayImage(imgUrl, firstPartUppartImage, CommonApplication.mOptions);
			firstPartUppartImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// 名称
			TextView name = (TextView) findmoredetailView.findViewById(R.id.name);
			name.setText(findmoredetailaccessJsonobject.getString("detail"));

			// Open次数
			TextView footNum = (TextView) findmoredetailView.findViewById(R.id.footNum);
			footNum.setText(findmoredetailaccessJsonobject.getString("accessNum"));

			// 详细内容
			TextView detailContent = (TextView) findmoredetailaccessView.findViewById(R.id.detailContent);
			TextView lookMore = (TextView) findmoredetailaccessView.findViewById(R.id.lookMore);
			contentDesc = findmoredetailaccessJsonobject.getString("desc");
			// Descriptions over 40 characters are cut to their first 40 plus "...". The "look
			// more" link is then shown, and the full text is kept in contentDesc for its click.
			if (contentDesc.length() > 40) {
				lookMore.setVisibility(View.VISIBLE);
				detailContent.setText(contentDesc.substring(0, 40) + "...");
			} else {
				detailContent.setText(findmoredetailaccessJsonobject.getString("desc"));
				lookMore.setVisibility(View.GONE);
			}
			// The link carries the TextView it expands as its tag. On click the link hides itself
			// and puts the full contentDesc into that view.
			lookMore.setTag(detailContent);
			lookMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					TextView detailContent_back = (TextView) v.getTag();
					detailContent_back.setText(contentDesc);
				}
			});

			// 应用介绍文字部分
			TextView updateStatement = (TextView) findmoredetailaccessView.findViewById(R.id.updateStatement);
			updateStatement.setText(findmoredetailaccessJsonobject.getString("desc"));

			// 应用类别
			TextView category = (TextView) findmoredetailaccessView.findViewById(R.id.category);
			// clientType is looked up as a string key, for example "2" gives the second label in
			// appTypeHashMap.
			category.setText(appTypeHashMap.get(findmoredetailaccessJsonobject.getString("clientType")));

			/************************** 评分的五个ImageView对象 ****************************/
			// 等级  //星级分数
			//有些没有等级、星级分数
			if (findmoredetailaccessJsonobject.getString("grade") != null && !findmoredetailaccessJsonobject.getString("grade").equals("")) {
				// Fills the five header stars from an integer grade. "0" gives all hollow and "5"
				// all solid. For "3", stars 1 to 3 are solid and 4 to 5 are hollow.
				String grade = findmoredetailaccessJsonobject.getString("grade");
				ImageView star1 = (ImageView) findmoredetailView.findViewById(R.id.star1);
				ImageView star2 = (ImageView) findmoredetailView.findViewById(R.id.star2);
				ImageView star3 = (ImageView) findmoredetailView.findViewById(R.id.star3);
				ImageView star4 = (ImageView) findmoredetailView.findViewById(R.id.star4);
				ImageView star5 = (ImageView) findmoredetailView.findViewById(R.id.star5);
				ArrayList<ImageView> starArrayList = new ArrayList<ImageView>();
				starArrayList.add(star1);
				starArrayList.add(star2);
				starArrayList.add(star3);
				starArrayList.add(star4);
				starArrayList.add(star5);
				// A grade that is not a number makes parseInt throw, and a grade above 5 throws
				// once the index passes 4. Either is caught here, so only the stars set before the
				// throw change.
				try {
					if (grade.equals("0")) {
						for (ImageView view : starArrayList) {
							view.setImageResource(R.drawable.holestar);
						}
					} else if (grade.equals("5")) {
						for (ImageView view : starArrayList) {
							view.setImageResource(R.drawable.solidstar);
						}
					} else {
						for (int i = 0; i < Integer.parseInt(grade); i++) {
							// 根据不同的分数,使其欠几星
							starArrayList.get(i).setImageResource(R.drawable.solidstar);
						}
						for (int i = Integer.parseInt(grade); i < 5; i++) {
							starArrayList.get(i).setImageResource(R.drawable.holestar);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 动态添加图片
			LinearLayout imagesLayout = (LinearLayout) findmoredetailaccessView.findViewById(R.id.imagesLayout);
			String screenshots = findmoredetailaccessJsonobject.getString("screenshots");
			if (screenshots != null && !screenshots.trim().equals("")) {
				String baseUrl = CommonApplication.getInstance().getString(R.string.find_more_store_root) + "apps/";
				String[] imagesUrl;
				imagesUrl = screenshots.split(",");
				for (int i = 0; i < imagesUrl.length; i++) {
					String rightUrl = baseUrl + findmoredetailaccessJsonobject.getString("name") + "/" + imagesUrl[i];
					View view = View.inflate(mContext, R.layout.findmoredetail_accessview_imagescreenshots, null);
					ImageView screenImages = (ImageView) view.findViewById(R.id.screenImages);
					ImageLoader.getInstance().displayImage(rightUrl, screenImages, CommonApplication.mOptions);
					imagesLayout.addView(view);
				}
			}

			// 点击事件
			TextView access = (TextView) findmoredetailView.findViewById(R.id.access);
			// Opens the app's start page in the "qiiwebpage" GMU and then closes the current
			// activity.
			access.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject json;
					try {
						json = new JSONObject();
						String tempUrl = findmoredetailaccessJsonobject.getString("url");
						// Splits the URL at its last slash and inserts a fixed suffix before that
						// slash. For example, ".../apps/demo/index.html" becomes ".../apps/demo" +
						// suffix + "/index.html".
						int index = tempUrl.lastIndexOf("/");
						String firsturl = tempUrl.substring(0, index);
						firsturl = firsturl + "-YOUR_APP_ID";
						String thirdurl = tempUrl.substring(index, tempUrl.length());
						tempUrl = firsturl + thirdurl;

						json.put("title", findmoredetailaccessJsonobject.getString("detail"));
						json.put("startPage", tempUrl);
						GmuManager.openGmu("qiiwebpage", null, json, null);
						// Finishing the host activity removes this detail page once the web page
						// is open.
						getActivity().finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// The tab bodies are attached only on success. If an exception hits earlier, the catch
			// below returns an empty View instead of the page.
			accessContainerLayout.addView(findmoredetailaccessView);
			commentContainerLayout.addView(findmoredetailcommentView);

			return findmoredetailView;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			// The fallback view has no content. The failure itself is only printed.
			return new View(mContext);
		}

	}

	/******************* 显示星级 *******************************/
	/*********************** detail 页面 加载评论内容 start *************************/
	// 加载评论内容
	public void showDisplay() throws JSONException {
		// Reached from each background request, and only through runOnUiThread. It repeats the
		// header star logic for the comment tab's stars, sizes the rating bars, fills version,
		// developer and update date, and wires the tab headers and the commit button. Any
		// exception is printed by the outer catch, and the steps after it are skipped on that run.
		try {
			// 等级  //星级分数
			if (findmoredetailaccessJsonobject.getString("grade") != null && !findmoredetailaccessJsonobject.getString("grade").equals("")) {
				// Same mapping as the header stars: "0" gives all hollow, "5" all solid, and n
				// fills the first n.
				String grade = findmoredetailaccessJsonobject.getString("grade");
				ImageView total_star1 = (ImageView) findmoredetailcommentView.findViewById(R.id.total_star1);
				ImageView total_star2 = (ImageView) findmoredetailcommentView.findViewById(R.id.total_star2);
				ImageView total_star3 = (ImageView) findmoredetailcommentView.findViewById(R.id.total_star3);
				ImageView total_star4 = (ImageView) findmoredetailcommentView.findViewById(R.id.total_star4);
				ImageView total_star5 = (ImageView) findmoredetailcommentView.findViewById(R.id.total_star5);

				ArrayList<ImageView> starArrayListPlus = new ArrayList<ImageView>();
				starArrayListPlus.add(total_star1);
				starArrayListPlus.add(total_star2);
				starArrayListPlus.add(total_star3);
				starArrayListPlus.add(total_star4);
				starArrayListPlus.add(total_star5);
				try {
					if (grade.equals("0")) {
						for (ImageView view : starArrayListPlus) {
							view.setImageResource(R.drawable.holestar);
						}
					} else if (grade.equals("5")) {
						for (ImageView view : starArrayListPlus) {
							view.setImageResource(R.drawable.solidstar);
						}
					} else {
						for (int i = 0; i < Integer.parseInt(grade); i++) {
							// 根据不同的分数,使其欠几星
							starArrayListPlus.get(i).setImageResource(R.drawable.solidstar);
						}
						for (int i = Integer.parseInt(grade); i < 5; i++) {
							starArrayListPlus.get(i).setImageResource(R.drawable.holestar);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 获取评论数量
			commentNum = (TextView) findmoredetailView.findViewById(R.id.commentNum);
			// Both counters show allPoint from element 0. total_starNum adds the "份评论" suffix.
			total_starNum = (TextView) findmoredetailcommentView.findViewById(R.id.total_starNum);

			// 各星级展示进度条ImageView
			fivestar_line = (ImageView) findmoredetailcommentView.findViewById(R.id.fivestar_line);
			fourstar_line = (ImageView) findmoredetailcommentView.findViewById(R.id.fourstar_line);
			threestar_line = (ImageView) findmoredetailcommentView.findViewById(R.id.threestar_line);
			twostar_line = (ImageView) findmoredetailcommentView.findViewById(R.id.twostar_line);
			onestar_line = (ImageView) findmoredetailcommentView.findViewById(R.id.onestar_line);
			// With no comment data yet, the counters show "未评论" and all bars get width 0.
			try {
				// Reads the totals from element 0 of the comment array.
				if (commentEmmbedJsonArray != null && commentEmmbedJsonArray.getJSONObject(0).getString("allPoint") != null) {
					String allPoint_StringValue = commentEmmbedJsonArray.getJSONObject(0).getString("allPoint");
					String Star1_StringValue = commentEmmbedJsonArray.getJSONObject(0).getString("Star1");
					String Star2_StringValue = commentEmmbedJsonArray.getJSONObject(0).getString("Star2");
					String Star3_StringValue = commentEmmbedJsonArray.getJSONObject(0).getString("Star3");
					String Star4_StringValue = commentEmmbedJsonArray.getJSONObject(0).getString("Star4");
					String Star5_StringValue = commentEmmbedJsonArray.getJSONObject(0).getString("Star5");

					// The counts are parsed as int and stored as float, so the ratios below use
					// float division and are not truncated to 0.
					float allPoint_IntValue = Integer.parseInt(allPoint_StringValue);
					float Star1_IntValue = Integer.parseInt(Star1_StringValue);
					float Star2_IntValue = Integer.parseInt(Star2_StringValue);
					float Star3_IntValue = Integer.parseInt(Star3_StringValue);
					float Star4_IntValue = Integer.parseInt(Star4_StringValue);
					float Star5_IntValue = Integer.parseInt(Star5_StringValue);

					// Maximum bar length in dip, reached when every rating falls in one star
					// level. For Star5=30 and allPoint=60, the bar gets 30/60*200 = 100 dip,
					// converted to pixels by Tool.dip2px.
					float baseValue = 200;

					commentNum.setText(commentEmmbedJsonArray.getJSONObject(0).getString("allPoint"));
					total_starNum.setText(commentEmmbedJsonArray.getJSONObject(0).getString("allPoint") + "份评论");

					// 动态调节
					onestar_line.getLayoutParams().width = Tool.dip2px(mContext, Star1_IntValue / allPoint_IntValue * baseValue);
					twostar_line.getLayoutParams().width = Tool.dip2px(mContext, (Star2_IntValue / allPoint_IntValue * baseValue));
					threestar_line.getLayoutParams().width = Tool.dip2px(mContext, (Star3_IntValue / allPoint_IntValue * baseValue));
					fourstar_line.getLayoutParams().width = Tool.dip2px(mContext, (Star4_IntValue / allPoint_IntValue * baseValue));
					fivestar_line.getLayoutParams().width = Tool.dip2px(mContext, (Star5_IntValue / allPoint_IntValue * baseValue));

				} else {
					// Setting getLayoutParams().width changes the existing params object in place.
					commentNum.setText("未评论");
					total_starNum.setText("未评论");
					onestar_line.getLayoutParams().width = 0;
					twostar_line.getLayoutParams().width = 0;
					threestar_line.getLayoutParams().width = 0;
					fourstar_line.getLayoutParams().width = 0;
					fivestar_line.getLayoutParams().width = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 版本
			TextView version = (TextView) findmoredetailaccessView.findViewById(R.id.version);
			// lastVersion comes from requestClientVersionByURL. A null object here throws, and the
			// outer catch ends this run.
			version.setText(findmoredetailaccessSoloAppInformation_lastVersionJsonobject.getString("clientVersion"));
			// 开发者
			TextView developer = (TextView) findmoredetailaccessView.findViewById(R.id.developer);
			developer.setText(dev_name);
			// 更新日期
			TextView updatetime = (TextView) findmoredetailaccessView.findViewById(R.id.updatetime);

			// 把毫秒数转化为年月日
			long updateTimeString = findmoredetailaccessSoloAppInformation_lastVersionJsonobject.getLong("updateDate");
			// updateDate is read as epoch milliseconds.
			updatetime.setText(convertMillsecondsToDate(updateTimeString));

			// Selecting the info tab uses the "_plus" backgrounds. showAllComment sets the plain
			// variants when the comment tab is selected.
			accessLongRectangleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accessLongRectangleView.setBackgroundResource(R.drawable.findmoredetail_grayback_plus);
					commentLongRectangleView.setBackgroundResource(R.drawable.findmoredetail_whiteback_plus);
					commentContainerLayout.setVisibility(View.GONE);
					accessContainerLayout.setVisibility(View.VISIBLE);
				}
			});
			// Selecting the comment tab rebuilds the comment list from the first page each time.
			commentLongRectangleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAllComment();
				}
			});
			// 点击评论后的请求
			if (isNeedActiveShowAllCommentFunction) {
				// The flag is cleared before the call, so only one showDisplay run after a
				// successful post switches to the comments tab.
				isNeedActiveShowAllCommentFunction = false;
				showAllComment();
			}

			// Logged-in users get the rating dialog. Others get the login page opened in a
			// "qiionepage" GMU, and no comment is posted.
			TextView commitComment = (TextView) findmoredetailcommentView.findViewById(R.id.commitComment);
			commitComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (QiiSsContant.checkLoginAuth(getActivity())) {
						// 进行直接的评论
						showCommentDlg();
					} else {
						// 登录后再评论
						String urls = QIIConfig.QII_SERVER_ROOT + "login.jsp";
						// Title text shown for the login page.
						String titles = "登陆";
						try {
							JSONObject param = new JSONObject();
							param.put("title", titles);
							param.put("startPage", urls);
							GmuManager.openGmu("qiionepage", null, param, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			// Errors are printed here, and the rest of the wiring is skipped for this run.
			System.out.println("zzzzzzzzzzzzzzzzzzzzzzz");
			e.printStackTrace();
		}
	}

	// 显示所有评论内容
	private void showAllComment() {
		// Switches to the comment tab and shows the first page of up to five comments, newest
		// index first. Rows are numbered from 1, and commentNumStatic is reset for that.
		commentNumStatic = 1;
		accessLongRectangleView.setBackgroundResource(R.drawable.findmoredetail_whiteback);
		commentLongRectangleView.setBackgroundResource(R.drawable.findmoredetail_grayback);
		accessContainerLayout.setVisibility(View.GONE);
		commentContainerLayout.setVisibility(View.VISIBLE);

		// 前期工作
		userCommentsLayout.removeAllViews();
		// Clearing first keeps the views from an earlier call from being added twice.
		commentsArrayList.clear();
		// An empty or null array leaves the list blank, and no show-more listener is set.
		if (commentEmmbedJsonArray != null && !(commentEmmbedJsonArray.length() == 0)) {
			// More than 6 elements means paging. For length 13, arraylistEndFlag = 8 and indices
			// 12 down to 8 are shown, which is five rows.
			if (commentEmmbedJsonArray.length() > 6) {
				// 需要显示查看更多评论，另外注意arrayLength变量的改变，如果小于等于5，那就不需要显示查看更多了
				showMoreComment.setVisibility(View.VISIBLE);
				// 现在要注意加入以后循环体中要使用到的这个状态标志变量arrylistEndFlag = commentEmmbedJsonArray.length() - 5;
				arraylistEndFlag = commentEmmbedJsonArray.length() - 5;
				// Start is the last index and end is length-5, which covers five elements counted
				// down.
				fillCommentData(commentEmmbedJsonArray.length() - 1, (commentEmmbedJsonArray.length() - 5));
			} else if (commentEmmbedJsonArray.length() > 1 && commentEmmbedJsonArray.length() < 7) {
				// 不需要显示fenggeText
				showMoreComment.setVisibility(View.GONE);
				// Two to six elements fit on one page. Indices length-1 down to 1 are shown, and
				// element 0 is left out.
				specialLine2.setVisibility(View.GONE);
				// The end index of 1 skips element 0, which holds the totals.
				fillCommentData(commentEmmbedJsonArray.length() - 1, 1);
			}
			// A one-element array reaches this point with no rows built, so only the dividers
			// become visible.
			specialLine1.setVisibility(View.VISIBLE);
			specialLine2.setVisibility(View.VISIBLE);
			userCommentsLayout.setVisibility(View.VISIBLE);
			// Each refill adds the rebuilt list of views to the cleared container.
			for (View view : commentsArrayList) {
				userCommentsLayout.addView(view);
			}

			// 加载更多评论
			showMoreComment.setOnClickListener(new View.OnClickListener() {
				// Each click widens the page by five and rebuilds the whole list from the newest
				// index, so numbering restarts at 1.
				@Override
				public void onClick(View v) {
					// Reset so the rebuilt rows are numbered from 1 again.
					commentNumStatic = 1;
					commentsArrayList.clear();
					// Example for length 13: 8 becomes 3, and rows 12 down to 3 are shown. The
					// next click gives -2, which is 1 or less, so all rows down to index 1 are
					// shown and the link is hidden.
					arraylistEndFlag = arraylistEndFlag - 5;
					// Once the flag reaches 1 or below, the end index is clamped to 1 so element 0
					// is never shown as a comment.
					if (arraylistEndFlag <= 1) {
						// 消失
						showMoreComment.setVisibility(View.GONE);
						specialLine2.setVisibility(View.GONE);
						// Final page: the end is fixed at 1 and the link is hidden.
						fillCommentData(commentEmmbedJsonArray.length() - 1, 1);
					} else {
						// The page is still partial, so the rows run down to the current flag.
						fillCommentData(commentEmmbedJsonArray.length() - 1, arraylistEndFlag);
					}
					// The old views are removed only after the new rows are built, and then every
					// new row is added.
					userCommentsLayout.removeAllViews();
					for (View view : commentsArrayList) {
						userCommentsLayout.addView(view);
					}
				}
			});
		}
	}

	/****************************************** commentstar评论星级 ***************************************/
	protected AlertDialog mPopupWindow;

	/**
	 * Builds the rating dialog on first use and caches it in mPopupWindow. Later calls only show
	 * it again, so the last chosen star level and the typed text stay.
	 */
	protected void showCommentDlg() {
		if (mPopupWindow == null) {
			// The default rating is 5. It is set only when the dialog is first built.
			commentLevel = "5";
			View commentView = View.inflate(mContext, R.layout.qii_findmoredetail_commentdialog, null);
			final LinearLayout starContainer = (LinearLayout) commentView.findViewById(R.id.starContainer);
			// The first five children of starContainer are the stars. Each one's tag is its
			// 0-based index.
			for (int i = 0; i < 5; i++) {
				View view = starContainer.getChildAt(i);
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the star with tag i sets the rating to i+1 and fills stars 0 to
						// i, and the rest turn gray. For example, tapping the third star (tag 2)
						// gives "3".
						commentLevel = "" + ((Integer) v.getTag() + 1);
						// Fills from the tapped star back to the first one.
						for (int j = (Integer) v.getTag(); j >= 0; j--) {
							starContainer.getChildAt(j).setBackgroundResource(R.drawable.solidstar);
						}

						// Grays the stars after the tapped one.
						for (int k = (Integer) v.getTag() + 1; k < 5; k++) {
							starContainer.getChildAt(k).setBackgroundResource(R.drawable.findmoredetailcomment_graystar);
						}
					}
				});
			}
			TextView commentCancel = (TextView) commentView.findViewById(R.id.commentCancel);
			TextView commentConfirm = (TextView) commentView.findViewById(R.id.commentConfirm);
			final EditText commentTitle = (EditText) commentView.findViewById(R.id.commentTitle);
			final EditText commentContent = (EditText) commentView.findViewById(R.id.commentContent);
			commentCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			// Confirm saves the title and content into fields for the second step, then asks the
			// server for the user record that matches the session id.
			commentConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the request, so a failure is reported only by
					// toast.
					mPopupWindow.dismiss();
					commentTitleString = commentTitle.getText().toString();
					commentContentString = commentContent.getText().toString();
					try {
						// 获取用户评论
						JSONObject commitCommentFirstStepURLJsonObject = new JSONObject();
						// The filter object is {"user_authid": hsid}, URL-encoded into the query
						// string.
						commitCommentFirstStepURLJsonObject.put("user_authid", QIIConfig.getHsid());

						// The user endpoint query, using the encoded filter.
						String commitCommentFirstStepURL = CommonApplication.getInstance().getString(R.string.find_more_store_root) + "data/api/v1/service/user?filter=" + URLEncoder.encode(commitCommentFirstStepURLJsonObject.toString(), "UTF-8") + "&count=+";
						// The reply reaches mCommitCommentFirstStepHandler, which sends the
						// comment itself.
						commitCommentFirstStep(commitCommentFirstStepURL, mCommitCommentFirstStepHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The builder shows an empty dialog first. Its content view is then replaced with the
			// inflated layout, and its window gets the round_bord background.
			AlertDialog.Builder sStockDlg = new AlertDialog.Builder(getActivity());
			mPopupWindow = sStockDlg.show();
			// The content view is replaced after show().
			mPopupWindow.setContentView(commentView);
			mPopupWindow.getWindow().setBackgroundDrawableResource(R.drawable.round_bord);
			mPopupWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		} else {
			// Shows the cached dialog again.
			mPopupWindow.show();
		}
	}

	/**
	 * 放大图片
	 * 
	 * @param iamge
	 */
	@SuppressWarnings("deprecation")
	public void largeImage(ImageView iamge) {
		// Decodes the icon resource and sets it as the bitmap of the given ImageView. The
		// screen-to-bitmap ratios are computed but not applied to the view.
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		// Reads the app icon bitmap.
		Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);// 原图的宽高
		int width = bp.getWidth();
		int height = bp.getHeight();

		int w = display.getWidth();// 屏幕的宽高
		int h = display.getHeight();

		float f = (float) w / (float) width;// 放大的比例
		float f1 = (float) h / (float) height;

		// Sets the decoded bitmap on the view.
		iamge.setImageBitmap(bp);

	}

	/****************************** 提取commentcontent评论每项内容的方法体 ***********************************/
	public void fillCommentData(int start, int end) {
		// Builds one row view per element, from index start down to end inclusive, and appends
		// them to commentsArrayList. A JSON error skips only that row.
		for (int i = start; i >= end; i--) {
			try {
				View view = View.inflate(mContext, R.layout.findmoredetail_coment_listview_item, null);
				TextView commentContentHead = (TextView) view.findViewById(R.id.commentContentHead);
				TextView commentAuthorAndtime = (TextView) view.findViewById(R.id.commentAuthorAndtime);
				TextView commentContentTail = (TextView) view.findViewById(R.id.commentContentTail);

				ImageView star1 = (ImageView) view.findViewById(R.id.star1);
				ImageView star2 = (ImageView) view.findViewById(R.id.star2);
				ImageView star3 = (ImageView) view.findViewById(R.id.star3);
				ImageView star4 = (ImageView) view.findViewById(R.id.star4);
				ImageView star5 = (ImageView) view.findViewById(R.id.star5);
				// "2014-02-11T01:31:58Z"
				JSONObject commentContent = commentEmmbedJsonArray.getJSONObject(i);
				// The running counter becomes the row prefix, for example "1.Title". Because it is
				// static, callers reset it before each rebuild.
				String title = commentNumStatic++ + ("." + commentContent.getString("title"));
				// Titles over 12 characters, counting the prefix, are cut to their first 13
				// characters plus "...".
				if (title.length() > 12) {
					commentContentHead.setText(title.substring(0, 13) + "...");
				} else {
					commentContentHead.setText(title);
				}

				// 时间
				String date1 = commentContent.getString("_created_on");
				// Keeps the first 10 characters of _created_on, expected as yyyy-MM-dd, and splits
				// them on "-" into year, month and day.
				date1 = date1.substring(0, 10);
				// Gives the three parts placed before 年, 月 and 日.
				String[] date2 = date1.split("-");
				commentAuthorAndtime.setText("来自\"" + commentContent.getString("user_nickname") + "\"-" + date2[0] + "年" + date2[1] + "月" + date2[2] + "日");

				commentContentTail.setText(commentContent.getString("content"));

				// 得到pointScore设置评论效果
				String pointScore = commentContent.getString("pointScore");
				// pointScore fills stars like the header grade, except that "0" and the unfilled
				// stars clear the image with resource 0 instead of a hollow star.
				ArrayList<ImageView> starArrayViewList = new ArrayList<ImageView>();
				starArrayViewList.add(star1);
				starArrayViewList.add(star2);
				starArrayViewList.add(star3);
				starArrayViewList.add(star4);
				starArrayViewList.add(star5);
				try {
					// A score of zero clears all five stars.
					if (pointScore.equals("0")) {
						for (ImageView starView : starArrayViewList) {
							// 设置为空
							starView.setImageResource(0);
						}
					} else if (pointScore.equals("5")) {
						for (ImageView starView : starArrayViewList) {
							// 设置为全实星
							starView.setImageResource(R.drawable.solidstar);
						}
					} else {
						// For pointScore "4", stars 1 to 4 are solid and star 5 is cleared. A
						// value that is not a number is caught below, and the row is still added.
						for (int j = 0; j < Integer.parseInt(pointScore); j++) {
							// 根据不同的分数,使其欠几星
							starArrayViewList.get(j).setImageResource(R.drawable.solidstar);
						}
						for (int j = Integer.parseInt(pointScore); j < 5; j++) {
							// 剩余的星设置为空
							starArrayViewList.get(j).setImageResource(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				commentsArrayList.add(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/***************************** Find detaill 访问请求 **********************************/
	// 最后的评论、及访问内容
	private Handler mSoloAppDetailInformationHandler = new Handler() {

		// Copies the client and lastVersion objects out of a reply object passed as msg.obj.
		@Override
		public void handleMessage(Message msg) {
			try {
				// Expects msg.obj to be the parsed JSON reply.
				JSONObject retObj = (JSONObject) msg.obj;
				findmoredetailaccessSoloAppInformation_clientJsonobject = retObj.getJSONObject("client");
				findmoredetailaccessSoloAppInformation_lastVersionJsonobject = retObj.getJSONObject("lastVersion");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/****************************** 评论数据打包以及提交 *********************************/
	private Handler mCommitCommentFirstStepHandler = new Handler() {
		// Runs on the thread that created the fragment's Handler and gets the parsed user record
		// from commitCommentFirstStep. Its _etag.$oid is used as user_id in the comment.
		@Override
		public void handleMessage(Message msg) {
			try {
				// A missing _etag or $oid throws here and is only printed, with no toast.
				String oid = ((JSONObject) msg.obj).getJSONObject("_etag").getString("$oid");
				// An empty id shows the failure toast, and nothing is posted.
				if (TextUtils.isEmpty(oid)) {
					Toast.makeText(mContext, "评论失败，请稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					// 组装评论提交数据
					JSONObject commitCommentSecondStepURLJsonObject = new JSONObject();
					// Builds the body from the fields saved when the dialog was confirmed, plus
					// the current time in milliseconds.
					commitCommentSecondStepURLJsonObject.put("appid", findmoredetailaccessJsonobject.getString("clientId"));
					commitCommentSecondStepURLJsonObject.put("content", commentContentString);
					commitCommentSecondStepURLJsonObject.put("pointScore", commentLevel);
					commitCommentSecondStepURLJsonObject.put("time", System.currentTimeMillis());
					commitCommentSecondStepURLJsonObject.put("title", commentTitleString);
					commitCommentSecondStepURLJsonObject.put("user_id", oid);
					commitCommentSecondStepURLJsonObject.put("user_nickname", QIIConfig.getNickName());

					// The comment is POSTed to the same points collection that the list is read
					// from.
					String commitCommentSecondStepURL = CommonApplication.getInstance().getString(R.string.find_more_store_root) + "data/api/v1/service/points";
					List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
					paramPairs.add(new BasicNameValuePair("appid", findmoredetailaccessJsonobject.getString("clientId")));
					paramPairs.add(new BasicNameValuePair("content", commentContentString));
					paramPairs.add(new BasicNameValuePair("pointScore", commentLevel));
					paramPairs.add(new BasicNameValuePair("time", String.valueOf(System.currentTimeMillis())));
					paramPairs.add(new BasicNameValuePair("title", commentTitleString));
					paramPairs.add(new BasicNameValuePair("user_id", oid));
					paramPairs.add(new BasicNameValuePair("user_nickname", QIIConfig.getNickName()));
					// Only the JSON object is sent. The name-value pairs built above are not
					// passed on.
					commitCommenSecondStep(commitCommentSecondStepURL, commitCommentSecondStepURLJsonObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 暂停时重置评论状态
	@Override
	public void onPause() {
		// The counters are static and shared by all instances, so they go back to their start
		// values whenever the page pauses.
		commentNumStatic = 1;
		arraylistEndFlag = 0;
		target = null;
		super.onPause();
	}

	/*************************************************************** http请求模块 *****************************************************************/

	/**
	 * 请求App的详细信息及最新版本
	 * 
	 * @param url
	 */
	private void requestClientVersionByURL(final String url, final Handler handler) {
		// POSTs to the detail URL with 30-second connect and read timeouts. On HTTP 200 it stores
		// dev_name, client and lastVersion, then posts showDisplay to the UI thread. Other
		// statuses and exceptions are only printed, and showDisplay is not posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result;
					HttpClient httpClient = new DefaultHttpClient();
					// Both timeouts are 30000 ms.
					httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
					httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
					// The request goes out as a POST, with its parameter in the query string.
					HttpPost httpPost = new HttpPost(url);
					HttpResponse httpResp = httpClient.execute(httpPost);
					// Anything but HTTP 200 is ignored.
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
						JSONObject resultObj = new JSONObject(result);
						// The fields are written on this background thread before the UI runnable
						// is posted, so showDisplay sees them.
						dev_name = resultObj.getString("dev_name");
						findmoredetailaccessSoloAppInformation_clientJsonobject = resultObj.getJSONObject("client");
						findmoredetailaccessSoloAppInformation_lastVersionJsonobject = resultObj.getJSONObject("lastVersion");
						//子线程中请求设置数据到UI
						getActivity().runOnUiThread(new Runnable() {
							// The views can be touched only on the UI thread.
							@Override
							public void run() {
								try {
									showDisplay();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Fetches the comment list with a plain GET, with no timeouts set, and stores
	 * _embedded."rh:doc" in commentEmmbedJsonArray. It then posts showDisplay. The handler
	 * argument is not used.
	 */
	private void requestCommentByURL(final String url, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result;
					// Plain GET, with no timeout parameters.
					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
					// Non-200 replies leave the previous array in place.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						JSONObject resultObj = new JSONObject(result);
						//_embedded
						commentEmmbedJsonArray = resultObj.getJSONObject("_embedded").getJSONArray("rh:doc");
						//子线程中请求设置数据到UI
						getActivity().runOnUiThread(new Runnable() {
							// Posts the screen update to the UI thread.
							@Override
							public void run() {
								try {
									showDisplay();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 获取userid
	private void commitCommentFirstStep(final String url, final Handler handler) {
		// Runs the user lookup GET on a new thread and passes the parsed JSON to the handler as
		// msg.obj, which moves the work back to the handler's thread. A null handler means the
		// result is dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result;
					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						JSONObject resultObj = new JSONObject(result);
						// The message is sent only when a handler exists.
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.obj = resultObj;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * @param url
	 * @param jsonParams
	 */
	@SuppressWarnings("deprecation")
	private void commitCommenSecondStep(final String url, final JSONObject jsonParams) {
		// POSTs the comment as a UTF-8 JSON body, with 30-second timeouts. Only HTTP 201 Created
		// counts as success, and any other status shows the failure toast on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
					httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
					HttpPost httpPost = new HttpPost(url);
					// Marks the body as JSON in UTF-8.
					httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
					StringEntity se = new StringEntity(jsonParams.toString(), "UTF-8");
					se.setContentType("application/json");
					httpPost.setEntity(se);
					HttpResponse httpResp = httpClient.execute(httpPost);
					System.out.println(httpPost.getMethod());
					// The server must answer 201 for the comment to count as posted.
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
								// Fetches the list again with the stored query. Its showDisplay
								// run is posted later, so the flag set on the next line is already
								// true when it runs and the comments tab opens.
								requestCommentByURL(commentNumURL, null);
								// Makes the next showDisplay run open the comments tab.
								isNeedActiveShowAllCommentFunction = true;
							}
						});
					} else {
						// Any other status shows the failure toast. Network exceptions are only
						// printed.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "评论失败，请稍后重试", Toast.LENGTH_SHORT).show();

							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 把毫秒数转化为年月日
	private String convertMillsecondsToDate(long millseconds) {
		// Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone.
		Date dat = new Date(millseconds);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		// SimpleDateFormat is created per call, so no instance is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder sb = new StringBuilder(format.format(gc.getTime()));
		return sb.toString();
	}

	// FindMoreDetailCommentAdapter
	class FindMoreDetailCommentAdapter extends BaseAdapter {
		/**
		 * List adapter for comment rows. getView fills every row with fixed sample text and does
		 * not read listJSONArray.
		 */
		private JSONArray listJSONArray;

		/**
		 * Replacing the array redraws any list that uses this adapter.
		 */
		public void setListJSONArray(JSONArray listJSONArray) {
			this.listJSONArray = listJSONArray;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null or empty array still reports 7 rows. Otherwise the count is the array length.
			return listJSONArray == null || listJSONArray.length() <= 0 ? 7 : listJSONArray.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				// With a null array, this call throws instead of returning null.
				return listJSONArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the list supplies one, and inflates a new row only
			// otherwise.
			View view = null;
			if (convertView != null) {
				view = convertView;
			} else {
				view = View.inflate(mContext, R.layout.findmoredetail_coment_listview_item, null);
			}
			TextView commentContentHead = (TextView) view.findViewById(R.id.commentContentHead);
			TextView commentAuthorAndtime = (TextView) view.findViewById(R.id.commentAuthorAndtime);
			TextView commentContentTail = (TextView) view.findViewById(R.id.commentContentTail);
			// Row numbers are 1-based, so position 0 shows "1.".
			commentContentHead.setText((+(position + 1)) + ".好用");
			commentAuthorAndtime.setText("来自\"景天\"-2005年5月22日");
			commentContentTail.setText("绝对好用的软件!");
			return view;
		}
	}

	@Override
	protected String getPrimaryTitle() {
		// Falls back to "详情" when the listing has no "detail" value.
		String name = "详情";
		try {
			name = findmoredetailaccessJsonobject.getString("detail");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return name;
	}
}
