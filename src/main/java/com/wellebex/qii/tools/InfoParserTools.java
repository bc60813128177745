/*
 * Turns JSON response strings into list and detail objects for a stock app, reading nested "data"
 * arrays keyed first by function number and then by stock code. The three parserInfo overloads
 * build QiiInfoListDetails lists. parserMeansInfo fills a StockMeansInfoData, and parserFinalsInfo
 * fills a StockFinalInfoData. All entry points except the last parserInfo first call
 * parserInfoException, which posts a "no data" message to the caller's Handler when the response
 * has error_no but no data. Parse failures are caught and printed, so callers get null, empty or
 * partly filled results rather than exceptions.
 */
package com.wellebex.qii.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.qii.bean.QiiInfoListDetails;
import com.wellebex.qii.widget.StockFinalInfoData;
import com.wellebex.qii.widget.StockFinalInfoTenShareHolder;
import com.wellebex.qii.widget.StockMeansInfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every member is static. The messages it sends to a Handler carry the what code
 * 2343 and a short text.
 */
public class InfoParserTools {

	/**
	 * 解析数据
	 * 
	 * @param act
	 *            未使用
	 * @param parserHandler
	 *            ,无数据或遇错时，用此handler发送提示消息.
	 * @param inType
	 *            News:资讯，Notice:公告，StudyReport:研报.
	 * @param result
	 *            ,结果集
	 * @param requestParam
	 *            ,请求参数，提供page_no与page_count
	 */
	public static ArrayList<QiiInfoListDetails> parserInfo(Activity act,
			Handler parserHandler, InfoType inType, String result,HashMap<String, Object> requestParam) {

		// Stays null unless one of the three handled types is parsed, so the caller gets null on
		// an empty result, an error response, an unhandled InfoType or any exception.
		ArrayList<QiiInfoListDetails> infoDetailsList = null;

		// The literal text "null" counts as empty too. parserHandler must be non-null here,
		// because a message is sent before any parsing.
		if (TextUtils.isEmpty(result) || "null".equals(result)) {
			Message msg = new Message();
			msg.what = 2343;

			msg.obj = "无数据...";
			parserHandler.sendMessage(msg);
			return null;
		}

		JSONObject infoJB;
		try {

			infoJB = new JSONObject(result);
			// When this returns true, the handler has already been told, and the method returns
			// null without sending a second message.
			boolean hasError = parserInfoException(parserHandler, infoJB);

			if (hasError == true) {
			} else {

				// 获取二级项
				JSONArray dataJA = infoJB.getJSONArray("data");
				// Only the first element of "data" is read. An empty array makes getJSONObject
				// throw, which is caught below, so null is returned.
				JSONObject funcObject = dataJA.getJSONObject(0);
				// Each type reads its own function-number key and tags each item with it. Means,
				// Finals, RecommendStock and Quote match no branch and leave the result null.
				if (InfoType.News == inType) {
					// 获取资讯
					JSONArray funcJA = funcObject.getJSONArray("20103001");
					infoDetailsList = parserInfo(funcJA, "20103001",requestParam);

				} else if (InfoType.Notice == inType) {
					// 获取公告
					JSONArray funcJA = funcObject.getJSONArray("20103002");
					infoDetailsList = parserInfo(funcJA, "20103002",requestParam);

				} else if (InfoType.StudyReport == inType) {
					// 获取研报
					JSONArray funcJA = funcObject.getJSONArray("20103004");
					infoDetailsList = parserInfo(funcJA, "20103004",requestParam);

				}
			}
		} catch (Exception e) {
			// A missing function key or other bad shape ends here, with only a stack trace and no
			// handler message.
			e.printStackTrace();
		}
		return infoDetailsList;
	}

	/**
	 * Flattens an array of objects, each mapping stock codes to arrays of items, into one list.
	 * funcNo is only copied onto each item.
	 */
	public static ArrayList<QiiInfoListDetails> parserInfo(JSONArray funcJA,
			String funcNo,HashMap<String, Object> requestParam) {

		// A list is always returned, even for null or empty input, so callers never get null from
		// this overload.
		ArrayList<QiiInfoListDetails> infoDetailsList = new ArrayList<QiiInfoListDetails>();

		if (funcJA != null && funcJA.length() > 0) {

			JSONObject codeJB;
			// Only JSONException is caught. Items added before a failure stay in the list: if the
			// third stock-code key holds a non-array, the items from the first two keys are still
			// returned.
			try {
				int funLength = funcJA.length();
				for (int funItem = 0; funItem < funLength; funItem++) {

					 codeJB = funcJA.getJSONObject(funItem);
					// 遍历一级JSON.
					Iterator it = codeJB.keys();
					while (it.hasNext()) {

						// Every key of the object is treated as a stock code. Its value must be an
						// array, or getJSONArray throws.
						String stockCode = (String)it.next();
						// 按照STOCK_CODE 遍历二级JSON
						JSONArray stockCodeArr = codeJB.getJSONArray(stockCode);// 二级JSON.key=stockCode

						if (stockCodeArr != null && stockCodeArr.length() > 0) {
							int length = stockCodeArr.length();

							for (int i = 0; i < length; i++) {

								JSONObject myStockJS = stockCodeArr
										.getJSONObject(i);
								// Absent keys leave these fields as empty strings instead of
								// skipping the item.
								String date = "";
								String title = "";
								String jsid = "";
								String media = "";
								String id = "";
								String stock_code = "";

								if (myStockJS.has(QiiSsContant.KEY_INFO_ID)) {
									id = myStockJS
											.getString(QiiSsContant.KEY_INFO_ID);
								}

								if (myStockJS
										.has("date")) {
									date = myStockJS
											.getString("date");
								}
								if (myStockJS
										.has("title")) {
									title = myStockJS
											.getString("title");
								}
								if (myStockJS
										.has("jsid")) {
									jsid = myStockJS
											.getString("jsid");
								}

								if (myStockJS
										.has("media")) {
									media = myStockJS
											.getString("media");
								}

								if (myStockJS
										.has("stock_code")) {
									stock_code = myStockJS
											.getString("stock_code");
								}

								QiiInfoListDetails detail = new QiiInfoListDetails();
								detail.setId(id);
								detail.setMedia(media);
								detail.setStock_code(stock_code);
								detail.setDate(date);
								detail.setTitle(title);
								detail.setJsid(jsid);
								// Two codes are kept: stockCode comes from the JSON key, while
								// stock_code comes from the item's own field.
								detail.setStockCode(stockCode);
								detail.setStock_code(stock_code);
								detail.setFuncNo(funcNo);
								// The page values must be stored as Integer objects in the map
								// because of the cast. Any other type throws ClassCastException,
								// which the JSONException handler does not catch.
								if (requestParam!=null) {
									detail.setPageNo((Integer)requestParam.get("page_no"));
									detail.setPageCount((Integer)requestParam.get("page_count"));									
								}
								
								infoDetailsList.add(detail);
							}
						}
						// 按照STOCK_CODE 遍历二级JSON完毕。
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return infoDetailsList;
	}

	/**
	 * 基本资料
	 * 
	 * @param mHandler
	 *            ,遇错时发送提示消息的handler
	 * @param infoType
	 *            未使用
	 * @param result
	 *            ,结果集
	 * @param pre_stockCode
	 *            ,要解析的股票代码
	 * @return 基本资料
	 */
	public static StockMeansInfoData parserMeansInfo(Handler mHandler,
			InfoType infoType, String result, String pre_stockCode) {

		// The object is returned even when an error or exception stops parsing, holding only the
		// fields set before that point.
		StockMeansInfoData notYetData = new StockMeansInfoData();

		try {
			JSONObject jsonObj = new JSONObject(result);

			boolean hasError = parserInfoException(mHandler, jsonObj);

			if (hasError == true) {
			} else {

				// 遍历jsonObj, - 解析一级jsonData数组
				JSONArray dataJA = jsonObj.getJSONArray("data");

				// Each element of "data" may hold several function-number keys, and each key is
				// handled in turn.
				if (dataJA != null && dataJA.length() > 0) {

					int lenth = dataJA.length();

					for (int g = 0; g < lenth; g++) {

						// 遍历dataJA - 取得二级JSON对象，key为功能号，如20101002等.
						JSONObject jo = dataJA.getJSONObject(g);

						Iterator it = jo.keys();

						while (it.hasNext()) {

							String func = (String) it.next();
							JSONArray ja = jo.getJSONArray(func);

							// The branch is chosen by function number. Keys that match no branch
							// are skipped.
							if (ja != null && ja.length() > 0) {
								// 如果是20101002- 注册地址信息
								if (func.equals("20101002")) {

									// 得到三级jsonObject, key为stockCode
									JSONObject zero = ja.getJSONObject(0);

									// 获取StockCode对应的数组
									JSONArray stockDatas = zero
											.getJSONArray(pre_stockCode);

									if (stockDatas != null
											&& stockDatas.length() > 0) {

										// 获取四级json
										JSONObject itemJSonObj = stockDatas
												.getJSONObject(0);
										String chi_name = "";
										String reg_addr = "";
										String indurstry = "";
										String brief_intro = "";

										if (itemJSonObj.has("chi_name")) {
											chi_name = itemJSonObj
													.getString("chi_name");
										}

										if (itemJSonObj.has("reg_addr")) {
											reg_addr = itemJSonObj
													.getString("reg_addr");
										}

										if (itemJSonObj.has("indurstry")) {
											indurstry = itemJSonObj
													.getString("indurstry");
										}

										if (itemJSonObj.has("brief_intro")) {
											brief_intro = itemJSonObj
													.getString("brief_intro");
										}

										// A key absent from the record is stored as an empty
										// string.
										notYetData.setChi_name(chi_name);
										notYetData.setIndurstry(indurstry);
										notYetData.setBrief_intro(brief_intro);
										notYetData.setReg_addr(reg_addr);
									}

								} else if (func.equals("20101004")) {

									// 按pre_stockCode 遍历
									JSONObject stockCode_20101004_obj = ja
											.getJSONObject(0);
									JSONArray stockCode_20101004_items = stockCode_20101004_obj
											.getJSONArray(pre_stockCode);

									if (stockCode_20101004_items != null
											&& stockCode_20101004_items.length() > 0) {

										// 按pre_stockCode_20101004_jsonArray,
										// 遍历
										JSONObject stockCode20101004ItemObj = stockCode_20101004_items
												.getJSONObject(0);
										String industry = "";
										if (stockCode20101004ItemObj
												.has("industry")) {
											industry = stockCode20101004ItemObj
													.getString("industry");
										}

									}

								} else if (func.equals("20101005")) {
									// 得到20101005的jsonObject
									JSONObject stockCode_20101005_obj = ja
											.getJSONObject(0);

									// 得到pre_stockCode对应的jsonArray
									JSONArray stockCode_20101005_items = stockCode_20101005_obj
											.getJSONArray(pre_stockCode);

									if (stockCode_20101005_items != null
											&& stockCode_20101005_items.length() > 0) {
										// 得到pre_stockCode对应的json对象
										JSONObject stockCode20101005ItemObj = stockCode_20101005_items
												.getJSONObject(0);
										String capitalStockTotal = ""; // 总股本
										// 流通比例为:A股流通/总股本
										String capitalStockCirculateA = "";

										if (stockCode20101005ItemObj
												.has("total_shares")) {
											capitalStockTotal = stockCode20101005ItemObj
													.getString("total_shares");
										}

										if (stockCode20101005ItemObj
												.has("a_floats_shares")) {
											capitalStockCirculateA = stockCode20101005ItemObj
													.getString("a_floats_shares");
										}

										// Both raw strings are stored before the ratio is
										// computed. A number that fails to parse still leaves
										// these two set but the ratio unset.
										notYetData
												.setCapitalStockTotal(capitalStockTotal);

										notYetData
												.setCapitalStockCirculateA(capitalStockCirculateA);

										String capitalStockCirculateARadio = getCapitalStockCirculateARadio(
												capitalStockTotal,
												capitalStockCirculateA);
										notYetData
												.setCapitalStockCirculateARadio(capitalStockCirculateARadio);
									}

								} else if (func.equals("20101011")) {

									// 按pre_stockCode 遍历
									JSONObject stockCode_20101011_obj = ja
											.getJSONObject(0);
									JSONArray stockCode_20101011_items = stockCode_20101011_obj
											.getJSONArray(pre_stockCode);

									// The list is attached only when the stock's array is
									// non-empty. Otherwise setTenShareHolderLists is not called.
									ArrayList<StockFinalInfoTenShareHolder> list = new ArrayList<StockFinalInfoTenShareHolder>();

									if (stockCode_20101011_items != null
											&& stockCode_20101011_items.length() > 0) {

										// 按pre_stockCode_20101011_jsonArray,
										// 遍历
										int lengths = stockCode_20101011_items
												.length();
										// One holder is built per array element, in array order.
										for (int k = 0; k < lengths; k++) {
											StockFinalInfoTenShareHolder finalsTenShareHolder = new StockFinalInfoTenShareHolder();
											// An element that is not a JSON object makes the cast
											// throw ClassCastException, which the outer catch
											// handles.
											JSONObject stockCode20101011ItemObj = (JSONObject) stockCode_20101011_items
													.get(k);
											String sh_lst = "";
											String hold_sum = "";
											String is_insti = "";
											String pct_of_total_shares = "";

											if (stockCode20101011ItemObj
													.has("sh_list")) {
												sh_lst = stockCode20101011ItemObj
														.getString("sh_list");
											}

											if (stockCode20101011ItemObj
													.has("hold_sum")) {
												hold_sum = stockCode20101011ItemObj
														.getString("hold_sum");
											}

											if (stockCode20101011ItemObj
													.has("is_insti")) {
												is_insti = stockCode20101011ItemObj
														.getString("is_insti");
											}

											if (stockCode20101011ItemObj
													.has("pct_of_total_shares")) {
												pct_of_total_shares = stockCode20101011ItemObj
														.getString("pct_of_total_shares");
											}

											finalsTenShareHolder
													.setShLst(sh_lst);
											finalsTenShareHolder
													.setHoldSum(hold_sum);
											finalsTenShareHolder
													.setPctOfTotalShares(pct_of_total_shares);
											// Only the exact string "1" marks an institution. For
											// example, "0", "" or "true" all give false.
											finalsTenShareHolder
													.setInsti(!TextUtils
															.isEmpty(is_insti)
															&& is_insti.equals("1"));
											list.add(finalsTenShareHolder);
										}

										notYetData.setTenShareHolderLists(list);
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return notYetData;
	}

	/**
	 * 返回A股流通占总股本的百分比字符串.
	 * 
	 * @param capitalStockTotal
	 *            ,总股本
	 * @param capitalStockCirculateA
	 *            ,A股流通
	 * @return 百分比字符串，总股本为0时返回"0.0"
	 */
	private static String getCapitalStockCirculateARadio(
			String capitalStockTotal, String capitalStockCirculateA) {

		// Both values default to 1, so an empty string counts as 1. With both empty, the result is
		// 1/1*100, giving "100.0%".
		double capitalStockTotal_d = 1;
		double capitalStockCirculateA_d = 1;

		if (!TextUtils.isEmpty(capitalStockTotal)) {
			// Commas are removed before parsing, so "1,000,000" becomes 1000000.0. Any other
			// non-numeric text throws NumberFormatException out to the caller's catch.
			capitalStockTotal_d = Double
					.parseDouble(capitalStockTotal.contains(",") ? capitalStockTotal
							.replace(",", "") : capitalStockTotal);
		}
		if (!TextUtils.isEmpty(capitalStockCirculateA)) {
			capitalStockCirculateA_d = Double
					.parseDouble(capitalStockCirculateA.contains(",") ? capitalStockCirculateA
							.replace(",", "") : capitalStockCirculateA);
		}

		// Example: a total of "1,000" and an A float of "250" give 250/1000*100 = 25.0, returned
		// as "25.0%". A total of "0" gives "0.0", with no percent sign.
		if (capitalStockTotal_d != 0) {
			return capitalStockCirculateA_d / capitalStockTotal_d * 100 + "%";
		}

		return "0.0";

	}

	/**
	 * 最新财务指标
	 * 
	 * @param mHandler
	 *            ,遇错时发送提示消息的handler
	 * @param infoType
	 *            未使用
	 * @param result
	 *            ,结果集
	 * @param pre_stockCode
	 *            ,要解析的股票代码
	 * @return 最新财务指标
	 */
	public static StockFinalInfoData parserFinalsInfo(Handler mHandler,
			InfoType infoType, String result, String pre_stockCode) {

		// Follows the same pattern as parserMeansInfo. The object is returned with whatever fields
		// were set before any failure.
		StockFinalInfoData notYetData = new StockFinalInfoData();
		try {

			JSONObject jsonObj = new JSONObject(result);

			boolean hasError = parserInfoException(mHandler, jsonObj);

			if (hasError == true) {
			} else {

				// 遍历jsonObj, - 解析一级jsonData数组
				JSONArray dataJA = jsonObj.getJSONArray("data");

				if (dataJA != null && dataJA.length() > 0) {

					int lenth = dataJA.length();
					for (int g = 0; g < lenth; g++) {

						// 遍历dataJA - 取得二级JSON对象，key为功能号，如20101009等.
						JSONObject jo = dataJA.getJSONObject(g);

						Iterator it = jo.keys();

						while (it.hasNext()) {

							String func = (String) it.next();
							// Each function number maps to an array whose first object is keyed by
							// stock code.
							JSONArray ja = jo.getJSONArray(func);

							if (ja != null && ja.length() > 0) {

								// 如果是20101009 - 每股指标
								if (func.equals("20101009")) {

									// 按pre_stockCode 遍历
									JSONObject stockCode_20101009_obj = ja
											.getJSONObject(0);
									// A missing pre_stockCode key throws and stops parsing of the
									// remaining keys, but fields set by earlier keys are kept.
									JSONArray stockCode_20101009_items = stockCode_20101009_obj
											.getJSONArray(pre_stockCode);

									if (stockCode_20101009_items != null
											&& stockCode_20101009_items.length() > 0) {

										// 按pre_stockCode_20101009_jsonArray,
										// 遍历
										JSONObject stockCode20101009ItemObj = stockCode_20101009_items
												.getJSONObject(0);
										// Only the first record for the stock is read. Absent keys
										// are stored as empty strings.
										String basic_eps = "";
										String total_oper_revenueps = "";
										String ebitps = "";
										String naps = "";

										if (stockCode20101009ItemObj
												.has("basic_eps")) {
											basic_eps = stockCode20101009ItemObj
													.getString("basic_eps");
										}

										if (stockCode20101009ItemObj
												.has("total_oper_revenueps")) {
											total_oper_revenueps = stockCode20101009ItemObj
													.getString("total_oper_revenueps");
										}

										if (stockCode20101009ItemObj
												.has("ebitps")) {
											ebitps = stockCode20101009ItemObj
													.getString("ebitps");
										}

										if (stockCode20101009ItemObj
												.has("naps")) {
											naps = stockCode20101009ItemObj
													.getString("naps");
										}

										// 每股净资产/股
										notYetData.setNaps(naps);
										notYetData.setBasicEps(basic_eps);
										// 每股营业收入
										notYetData
												.setTotalOperRevenueps(total_oper_revenueps);
										notYetData.setEbitps(ebitps);
									}

								} else if (func.equals("20101010")) {

									// 按pre_stockCode 遍历
									JSONObject stockCode_20101010_obj = ja
											.getJSONObject(0);
									JSONArray stockCode_20101010_items = stockCode_20101010_obj
											.getJSONArray(pre_stockCode);

									if (stockCode_20101010_items != null
											&& stockCode_20101010_items.length() > 0) {

										// 按pre_stockCode_20101010_jsonArray,
										// 遍历
										JSONObject stockCode20101010ItemObj = stockCode_20101010_items
												.getJSONObject(0);
										// These six balance-sheet values are read from the stock's
										// first record, with "" for absent keys.
										String total_non_current_assets = "";
										String total_current_assets = "";
										String total_assets = "";
										String total_current_liability = "";
										String total_liability = "";
										String total_shareholder_equity = "";

										if (stockCode20101010ItemObj
												.has("total_non_current_assets")) {
											total_non_current_assets = stockCode20101010ItemObj
													.getString("total_non_current_assets");
										}

										if (stockCode20101010ItemObj
												.has("total_current_assets")) {
											total_current_assets = stockCode20101010ItemObj
													.getString("total_current_assets");
										}

										if (stockCode20101010ItemObj
												.has("total_assets")) {
											total_assets = stockCode20101010ItemObj
													.getString("total_assets");
										}

										if (stockCode20101010ItemObj
												.has("total_current_liability")) {
											total_current_liability = stockCode20101010ItemObj
													.getString("total_current_liability");
										}

										// 总负债
										if (stockCode20101010ItemObj
												.has("total_liability")) {
											total_liability = stockCode20101010ItemObj
													.getString("total_liability");
										}

										// 所有者权益
										if (stockCode20101010ItemObj
												.has("total_shareholder_equity")) {
											total_shareholder_equity = stockCode20101010ItemObj
													.getString("total_shareholder_equity");
										}

										notYetData
												.setTotalCurrentAssets(total_current_assets);
										notYetData
												.setTotalNonCurrentAssets(total_non_current_assets);
										notYetData.setTotalAssets(total_assets);
										notYetData
												.setTotalCurrentLiability(total_current_liability);
										// 总负债
										notYetData
												.setTotalLiability(total_liability);
										// 所有者权益
										notYetData
												.setTotalShareHolderEquity(total_shareholder_equity);
									}
								}
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notYetData;
	}

	/**
	 * 解析error_no
	 * 
	 * @param mHandler
	 *            ,发送给主线程的handler
	 * @param jsonO
	 *            ,jsonObject
	 * @return 是否遇错
	 * @throws JSONException
	 */
	public static boolean parserInfoException(Handler mHandler,
			JSONObject jsonO) throws JSONException {

		// Only a response that lacks "data" but has "error_no" can be flagged. Any response
		// containing "data" returns false here, whatever its error_no.
		boolean hasError = false;

		// 没有data字段但有error_no字段时，发送无数据消息并视为遇错.
		if (!jsonO.has("data") && jsonO.has("error_no")) {
			String erroeNO;

			erroeNO = jsonO.getString("error_no");

			// With the two clauses joined by OR, "0" passes the first and "" passes the second. So
			// every error_no value reaching this line sets hasError.
			if (!TextUtils.isEmpty(erroeNO) || !"0".equals(erroeNO)) {

				Message msg = new Message();
				msg.what = 2343;

				msg.obj = "无数据";
				// mHandler must be non-null whenever an error is found.
				mHandler.sendMessage(msg);

				hasError = true;
			}
		}
		return hasError;

	}

	/**
	 * 解析data中第一个对象下每个功能号的资讯列表.
	 * 
	 * @param parserHandler
	 *            未使用
	 * @param result
	 *            ,结果集
	 * @param requestParam
	 *            ,请求参数，提供page_no与page_count
	 */
	public static ArrayList<QiiInfoListDetails> parserInfo(
			Handler parserHandler, String result,
			HashMap<String, Object> requestParam) {

		// A list is always returned. It is empty when parsing fails before any item is added.
		ArrayList<QiiInfoListDetails> infoDetailsList = new ArrayList<QiiInfoListDetails>();

		try {
			// parserInfoException is not called here. A response with no "data" throws on
			// getJSONArray and yields an empty list, with no handler message.
			JSONObject infoJB = new JSONObject(result);
			JSONArray dataJA = infoJB.getJSONArray("data");

			if (dataJA != null) {
				// Only the first element is read. Each of its keys is taken as a function number
				// mapped to a flat array of items, with no stock-code level.
				JSONObject funcObject = dataJA.getJSONObject(0);
				// 按功能号遍历
				Iterator it = funcObject.keys();
				while (it.hasNext()) {

					String func = (String) it.next();
					JSONArray infoItemArr = funcObject.getJSONArray(func);

					if (infoItemArr != null && infoItemArr.length() > 0) {
						int length = infoItemArr.length();

						for (int i = 0; i < length; i++) {

							JSONObject infoItemJS = infoItemArr
									.getJSONObject(i);
							String date = "";
							String title = "";
							String jsid = "";
							String media = "";
							String id = "";
							String stock_code = "";

							if (infoItemJS.has(QiiSsContant.KEY_INFO_ID)) {
								id = infoItemJS
										.getString(QiiSsContant.KEY_INFO_ID);
							}
							if (infoItemJS.has("date")) {
								date = infoItemJS.getString("date");
							}
							if (infoItemJS.has("title")) {
								title = infoItemJS.getString("title");
							}
							if (infoItemJS.has("jsid")) {
								jsid = infoItemJS.getString("jsid");
							}
							if (infoItemJS.has("media")) {
								media = infoItemJS.getString("media");
							}
							if (infoItemJS.has("stock_code")) {
								stock_code = infoItemJS.getString("stock_code");
							}

							QiiInfoListDetails detail = new QiiInfoListDetails();
							detail.setId(id);
							detail.setMedia(media);
							detail.setStock_code(stock_code);
							detail.setDate(date);
							detail.setTitle(title);
							detail.setJsid(jsid);
							// With no stock-code key in this shape, both stockCode and funcNo are
							// set to the function-number key.
							detail.setStockCode(func);
							detail.setStock_code(stock_code);
							detail.setFuncNo(func);
							// The same rule as the overload above applies: page_no and page_count
							// must be Integer objects in the map.
							if (requestParam != null) {
								detail.setPageNo((Integer) requestParam.get("page_no"));
								detail.setPageCount((Integer) requestParam.get("page_count"));
							}

							infoDetailsList.add(detail);
						}
					}
				}
			}
		} catch (Exception e) {
			// Catching Exception here also covers ClassCastException from the page casts. Items
			// added before the failure stay in the list.
			e.printStackTrace();
		}

		return infoDetailsList;
	}

	/**
	 * Of these values, the first parserInfo overload branches only on News, Notice and
	 * StudyReport.
	 */
	public enum InfoType {
		News, Notice, StudyReport, Means, Finals, RecommendStock, Quote
	}
}
