/*
 * Builds the quote pages' configuration beans from several sources: a SAX-parsed quote_config.xml
 * under QIIConfig.QII_LOCAL_PATH, JSON files in that same folder, and two bundled asset files read
 * with Gson. The XML getters all go through startParse, which wraps a handler built by the getter
 * in TemplateHandler, so only events from the named start element onward reach it and the handler
 * fills its result list as elements arrive. The asset path loads the component definitions once in
 * the static initializer into sComponentsDefs. getHomeQuoteSettings(String) then resolves each
 * collapse id against it and hands the dataSource, actionPage and display sections to three
 * helpers, which getShangHaiTongConfig also reuses. Market type lookups share sMarketTypes, loaded
 * lazily from marketTypes.xml, and the loading methods catch and print their exceptions, so
 * callers may receive partly filled or empty results.
 */
package com.wellebex.qii.tools;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.bean.pageconfig.QiiActionPage;
import com.wellebex.qii.bean.pageconfig.QiiBlockStocksParam;
import com.wellebex.qii.bean.pageconfig.QiiDataSource;
import com.wellebex.qii.bean.pageconfig.QiiDisplay;
import com.wellebex.qii.bean.pageconfig.QiiDisplayParam;
import com.wellebex.qii.bean.pageconfig.QiiFutrueDisplayParam;
import com.wellebex.qii.bean.pageconfig.QiiFutrueList;
import com.wellebex.qii.bean.pageconfig.QiiRanklistParam;
import com.wellebex.qii.bean.pageconfig.QiiRealtimeParam;
import com.wellebex.qii.bean.pageconfig.QiiSortingMarketItem;
import com.wellebex.qii.bean.pageconfig.QiiSortingPageSettnig;
import com.wellebex.qii.bean.pageconfig.QiiTabItem;
import com.wellebex.qii.bean.pageconfig.QiiWidgetItem;
import com.wellebex.quote.model.BlockItem;
import com.wellebex.quote.model.MarketTypeItem;
import com.wellebex.quote.model.Stock;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QiiQuoteUtils {
	/**
	 * Market type table shared by all lookup methods; null until the first lookup calls
	 * loadMarketType, and an empty list afterwards if loading failed.
	 */
	private static ArrayList<MarketTypeItem> sMarketTypes;
	
	/**
	 * Root JSON object of the components asset, keyed by component id; homeQuoteConfigDo looks
	 * each collapse id up here, and it stays null when the asset cannot be opened.
	 */
	private static JsonObject sComponentsDefs;
	
	static{
		// Runs once, when the class is first used, so CommonApplication must already have its
		// instance; only the first JSON value in the asset is read.
		InputStream is = null ;
		try {
			is = CommonApplication.getInstance().getAssets().open("gmu/globalquote_components.gmu") ;
		} catch (IOException e) {
			e.printStackTrace() ;
		}
			
		// Parsing is attempted only when the asset opened; otherwise sComponentsDefs keeps its
		// null value.
		if (is != null) {
			JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(is)) ;
            JsonElement element = parser.next() ;
            sComponentsDefs = element.getAsJsonObject() ;
		}
	}
	
	/**
	 * Callbacks that receive SAX events after TemplateHandler has filtered them; characters also
	 * receives the names of the most recent start tag, not of the enclosing element.
	 */
	private interface IParserHandler {

		void startElement(String uri, String localName, String name,Attributes attributes);

		void endElement(String uri, String localName, String name);

		void characters(String localName, String name, char[] chars,int offset, int len);

	}

	/**
	 * Creates a fresh SAX parser on each call and parses quote_config.xml synchronously, so every
	 * handler callback has run before this returns; that is why the getters can return their lists
	 * right after calling it. On an error the lists keep whatever was added before the failure.
	 */
	private static void startParse(String startElementName,
			IParserHandler parserHandler) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		CommonApplication.getInstance();
		try {
			SAXParser xmlParser = factory.newSAXParser();
			InputStream inputStream = new FileInputStream(QIIConfig.QII_LOCAL_PATH + "quote_config.xml");
			InputSource source = new InputSource(inputStream);
			xmlParser.parse(source, new TemplateHandler(startElementName,
					parserHandler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gates SAX events for one IParserHandler: from the start tag whose name equals
	 * mStartElementName (case-insensitive) until its end tag. It also remembers the most recent
	 * start tag for routing text.
	 */
	private static class TemplateHandler extends DefaultHandler {
		String mStartElementName;
		IParserHandler mParserHandler;
		/**
		 * True between the matching start and end tags; it starts false, so events before the
		 * target element are dropped.
		 */
		boolean mParsing;
		/**
		 * Set on every start tag and never cleared at an end tag, so text that follows a closing
		 * params tag is still reported as params text.
		 */
		String mName;
		String mLoacalName;

		public TemplateHandler(String name, IParserHandler parer) {
			mParserHandler = parer;
			mStartElementName = name;
			mParsing = false;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// The flag is set before forwarding, so the matching start tag itself reaches the
			// handler; for example getSortingPageSetting receives the SortDetailPage attributes
			// this way.
			if (mStartElementName.equalsIgnoreCase(qName)) {
				mParsing = true;
			}
			if (mParsing) {
				mParserHandler.startElement(uri, localName, qName, attributes);
			}

			mName = qName;
			mLoacalName = localName;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// The flag is cleared before the check, so the matching end tag is not forwarded; a
			// nested element with the same name would also end the gating at its own end tag.
			if (mStartElementName.equalsIgnoreCase(qName)) {
				mParsing = false;
			}
			if (mParsing) {
				mParserHandler.endElement(uri, localName, qName);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Text is forwarded whenever the latest start tag was params, whether or not mParsing
			// is set; each handler decides how to use it.
			if ((mName != null) && ("params".equals(mName))) {
				mParserHandler.characters(mLoacalName, mName, ch, start, length);
			}
		}

	};

	/**
	 * Returns 0 for null, empty or non-numeric input instead of throwing; for example "12" gives
	 * 12 and "abc" gives 0.
	 */
	private static int parseInteger(String count) {
		int countNum = 0;
		try {
			countNum = Integer.parseInt(count);
		} catch (Exception e) {
		}
		return countNum;
	}

	/**
	 * Reads the SortDetailPage element of quote_config.xml: its attributes give the defaults, and
	 * each market child adds one QiiSortingMarketItem. When the file is missing, the returned
	 * setting keeps its unset fields.
	 */
	public static QiiSortingPageSettnig getSortingPageSetting(Context context) {

		final QiiSortingPageSettnig pageSetting = new QiiSortingPageSettnig();

		final ArrayList<QiiSortingMarketItem> marketList = new ArrayList<QiiSortingMarketItem>(
				10);

		IParserHandler parserHandler = new IParserHandler() {
			@Override
			public void startElement(String uri, String localName,
					String name, Attributes attributes) {
				// The SortDetailPage start tag arrives here because TemplateHandler forwards the
				// tag that opens the gate.
				if ("SortDetailPage".equalsIgnoreCase(name)) {
					pageSetting.setDefaultField(attributes.getValue("sortField"));
					pageSetting.setDefaultMarket(attributes.getValue("defaultMarket"));
					pageSetting.setOrderType(attributes.getValue("orderType"));
				} else if ("market".equalsIgnoreCase(name)) {
					QiiSortingMarketItem item = new QiiSortingMarketItem();
					item.setMarketTypes(attributes.getValue("type"));
					item.setName(attributes.getValue("name"));
					marketList.add(item);
					// The same list object is passed again after each add, so the setting holds
					// every market once the first one is seen; with no market children,
					// setMarketItems is never called.
					pageSetting.setMarketItems(marketList);
				}
			}

			@Override
			public void endElement(String uri, String localName,
					String name) {

			}

			@Override
			public void characters(String localName, String name,
					char[] chars, int offset, int len) {

			}
		};

		startParse("SortDetailPage", parserHandler);

		return pageSetting;
	}
	
	/**
	 * JSON counterpart of the XML reader: expects sortDetailPage.json to hold an object
	 * sortDetailPage with string fields sortField, defaultMarket and orderType and a markets array
	 * of {type, name} objects. A missing key throws and is caught, keeping the fields already set;
	 * markets are attached only after the whole loop succeeds.
	 */
	public static QiiSortingPageSettnig getSortingPageSetting() {
		final QiiSortingPageSettnig pageSetting = new QiiSortingPageSettnig();
		final ArrayList<QiiSortingMarketItem> marketList = new ArrayList<QiiSortingMarketItem>();
		try {
			InputStream inputStream = new FileInputStream(QIIConfig.QII_LOCAL_PATH + "sortDetailPage.json");
			JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(inputStream)) ;
	        // Only the first top-level JSON value in the file is read.
	        JsonElement element = parser.next() ;
	        JsonObject object = element.getAsJsonObject() ;
	        JsonObject defaultPage = object.getAsJsonObject("sortDetailPage");
	        pageSetting.setDefaultField(defaultPage.get("sortField").getAsString());
	        pageSetting.setDefaultMarket(defaultPage.get("defaultMarket").getAsString());
	        pageSetting.setOrderType(defaultPage.get("orderType").getAsString());
	        
	        JsonArray markets = defaultPage.getAsJsonArray("markets");
	        int len = markets.size();
	        for (int item = 0; item < len; item++) {
	        	JsonObject jobject = markets.get(item).getAsJsonObject();
	        	QiiSortingMarketItem sortMarket = new QiiSortingMarketItem();
	        	sortMarket.setMarketTypes(jobject.get("type").getAsString());
	        	sortMarket.setName(jobject.get("name").getAsString());
	        	
	        	marketList.add(sortMarket);
	        }
	        
	        pageSetting.setMarketItems(marketList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageSetting;
	}

	/**
	 * Builds a flat list of widgets from the collapse elements inside the element called name;
	 * dataSource, actionPage and display children attach to the most recently opened collapse.
	 */
	public static ArrayList<QiiWidgetItem> getPageSettings(final String name) {
		final ArrayList<QiiWidgetItem> mTabContents = new ArrayList<QiiWidgetItem>(
				10);

		IParserHandler parserHandler = new IParserHandler() {
			// The collapse currently being filled; dataSource, actionPage and display tags must
			// come after a collapse start tag, since they write into this item.
			QiiWidgetItem mCurrentWidgetItem;

			@Override
			public void startElement(String uri, String localName,
					String name, Attributes attributes) {
				if ("collapse".equalsIgnoreCase(name)) {
					mCurrentWidgetItem = new QiiWidgetItem();
					mTabContents.add(mCurrentWidgetItem);

					mCurrentWidgetItem.name = attributes.getValue("name");
					mCurrentWidgetItem.title = attributes.getValue("header");
					String display = attributes.getValue("showHeader");
					// Only the value YES, in any letter case, turns the flag on; a missing
					// attribute yields false.
					mCurrentWidgetItem.showTitle = "YES"
							.equalsIgnoreCase(display);
					String hasMore = attributes.getValue("open");
					mCurrentWidgetItem.hasMore = "YES".equalsIgnoreCase(hasMore);

				} else if ("dataSource".equalsIgnoreCase(name)) {

					mCurrentWidgetItem.dataSource = new QiiDataSource();
					mCurrentWidgetItem.dataSource.type = attributes
							.getValue("type");
					mCurrentWidgetItem.dataSource.action = attributes
							.getValue("action");
	                // Here orderType comes from an attribute on the dataSource tag, whereas
	                // getTabPageSettings takes it from params text.
	                mCurrentWidgetItem.dataSource.ranklistParam = new QiiRanklistParam();
	                mCurrentWidgetItem.dataSource.ranklistParam.orderType = attributes.getValue("orderType");

				} else if ("actionPage".equalsIgnoreCase(name)) {

					mCurrentWidgetItem.actionPage = new QiiActionPage();
					mCurrentWidgetItem.actionPage.name = attributes.getValue("name");
	                mCurrentWidgetItem.actionPage.param = new QiiRanklistParam();
	                mCurrentWidgetItem.actionPage.param.orderType = attributes.getValue("orderType");

				} else if ("display".equalsIgnoreCase(name)) {

					mCurrentWidgetItem.display = new QiiDisplay();
					mCurrentWidgetItem.display.displayType = attributes
							.getValue("type");
					mCurrentWidgetItem.display.className = attributes
							.getValue("class");
					// A missing or non-numeric count becomes 0 through parseInteger.
					mCurrentWidgetItem.display.displayCount = parseInteger(attributes
							.getValue("count"));

				}
			}

			@Override
			public void endElement(String uri, String localName, String name) {

			}

			@Override
			public void characters(String localName, String name,
					char[] chars, int offset, int len) {

			}
		};

		startParse(name, parserHandler);
		return mTabContents;
	}
	
	
    /**
     * Builds a two-level structure: each subView start tag opens a new tab, and each collapse adds
     * a widget to the current tab. Parameter text inside params tags is routed by status to the
     * section opened most recently.
     */
    public static ArrayList<QiiTabItem> getTabPageSettings(final String name) {

        final ArrayList<QiiTabItem> mTabContents = new ArrayList<QiiTabItem>(10);

        IParserHandler parserHandler = new IParserHandler() {

            QiiTabItem mCurrentTab;

            QiiWidgetItem mCurrentWidgetItem;

            // Routing state for params text: 0 before any section, 1 after display, 2 after
            // dataSource, 3 after actionPage; endElement never resets it, so text goes to the last
            // section opened.
            int status = 0;
            QiiDataSource sDataSource = null;
            QiiActionPage sActionPage = null;
            QiiDisplay sDisplay = null;

            @Override
            public void startElement(String uri, String localName, String name,
                    Attributes attributes) {
                if ("subView".equalsIgnoreCase(name)) {
                    mCurrentTab = new QiiTabItem();
                    mCurrentTab.items = new ArrayList<QiiWidgetItem>();

                    mCurrentTab.name = attributes.getValue("name");

                    mTabContents.add(mCurrentTab);
                } else if ("collapse".equalsIgnoreCase(name)) {
                    mCurrentWidgetItem = new QiiWidgetItem();
                    // A collapse must appear inside a subView, because it is added to the current
                    // tab's items.
                    mCurrentTab.items.add(mCurrentWidgetItem);

                    mCurrentWidgetItem.name = attributes.getValue("name");
                    mCurrentWidgetItem.title = attributes.getValue("header");
                    String display = attributes.getValue("showHeader");
                    mCurrentWidgetItem.showTitle = "YES"
                            .equalsIgnoreCase(display);
                    String hasMore = attributes.getValue("open");
                    mCurrentWidgetItem.hasMore = "YES".equalsIgnoreCase(hasMore);

                } else if ("display".equalsIgnoreCase(name)) {

                    mCurrentWidgetItem.display = new QiiDisplay();
                    sDisplay = mCurrentWidgetItem.display;
                    sDisplay.displayType = attributes.getValue("type");
                    sDisplay.className = attributes.getValue("class");
                    sDisplay.displayCount = parseInteger(attributes
                            .getValue("count"));

                    status = 1;
                } else if ("dataSource".equalsIgnoreCase(name)) {

                    mCurrentWidgetItem.dataSource = new QiiDataSource();
                    sDataSource = mCurrentWidgetItem.dataSource;
                    sDataSource.type = attributes.getValue("type");
                    sDataSource.action = attributes.getValue("action");
                    // Created empty so that later params text can fill its orderType.
                    sDataSource.ranklistParam = new QiiRanklistParam();

                    status = 2;
                } else if ("actionPage".equalsIgnoreCase(name)) {

                    mCurrentWidgetItem.actionPage = new QiiActionPage();
                    sActionPage = mCurrentWidgetItem.actionPage;
                    sActionPage.name = attributes.getValue("name");
                    sActionPage.param = new QiiRanklistParam();

                    status = 3;
                }
            }

            @Override
            public void endElement(String uri, String localName, String name) {

            }

            @Override
            public void characters(String localName, String name,
                    char[] chars, int offset, int len) {
                // A SAX parser may deliver one text node in several chunks; each chunk is handled
                // on its own, so a later non-empty chunk overwrites an earlier one.
                String paramValue = new String(chars,offset,len);
                if (paramValue != null) {
                    paramValue = paramValue.trim();
                }
                // Trimming and the empty check drop whitespace between tags, which still arrives
                // here as params text because TemplateHandler keeps the last tag name. Example:
                // dataSource followed by params containing " desc " sets status to 2 and stores
                // "desc" as ranklistParam.orderType.
                if (!TextUtils.isEmpty(paramValue) && "params".equals(name)) {
                    // 数据来源差异化
                    switch (status) {
                        case 1: // display
                        	if (sDisplay != null) {
                        		sDisplay.param.actionPage = paramValue;
                        	}
                            break;
                    	case 2: // collapse/dataSource
                    		if (sDataSource != null) {
                    			sDataSource.ranklistParam.orderType = paramValue;
                    		}
                    		break;
                    	case 3: // collapse/actionPage
                    		if (sActionPage != null) {
                    			sActionPage.param.orderType = paramValue;
                    		}	
                            break;
                    } 
                }
            }

        };

        startParse(name, parserHandler);

        return mTabContents;
    }


	/**
	 * Reads the tabs under the firstPage element of quote_config.xml through the XML path.
	 */
	public static ArrayList<QiiTabItem> getHomeQuoteSettings(Context context) {
		return getTabPageSettings("firstPage");
	}

	/**
	 * Maps an H5 market value to its dtk value by a linear, case-insensitive scan, returning the
	 * first match; returns null for null or empty input or when nothing matches. The table is
	 * loaded before the input check, so even a null call triggers the first load.
	 */
	public static String getDTKMarketType(String h5Type) {
		String result = null;
		if (sMarketTypes == null) {
			loadMarketType();
		}
		if (h5Type == null || h5Type.isEmpty()) {
			return result;
		}
		int len = sMarketTypes.size();
		MarketTypeItem item;
		for (int i = 0; i < len; i++) {
			item = sMarketTypes.get(i);
			if (h5Type.equalsIgnoreCase(item.getH5Value())) {
				return item.getDtkValue();
			}
		}
		return result;
	}

	/**
	 * Reverse of getDTKMarketType: scans for the first item whose dtk value matches (ignoring
	 * case) and returns its H5 value, or null.
	 */
	public static String getH5MarketType(String dtkType) {
		String result = null;
		if (sMarketTypes == null) {
			loadMarketType();
		}
		if (dtkType == null || dtkType.isEmpty()) {
			return result;
		}
		int len = sMarketTypes.size();
		MarketTypeItem item;
		for (int i = 0; i < len; i++) {
			item = sMarketTypes.get(i);
			if (dtkType.equalsIgnoreCase(item.getDtkValue())) {
				return item.getH5Value();
			}
		}

		return result;
	}
	
	/**
	 * Finds the first item whose tag equals the input (ignoring case) and returns the part of its
	 * name before the first dot, in upper case; an empty input or no match gives "".
	 */
	public static String convertAbbreviationMarketType(String abbreviationMarketType) {
		if (sMarketTypes == null) {
			loadMarketType();
		}
		
		if (TextUtils.isEmpty(abbreviationMarketType)) {
			return "";
		}
		
		String market = "";
		int len = sMarketTypes.size();
		MarketTypeItem item;
		String tag;
		for (int i = 0; i < len; i++) {
			item = sMarketTypes.get(i);
			tag = item.getTag();
			if (abbreviationMarketType.equalsIgnoreCase(tag)) {
				market = item.getName();
				break;
			}
		}
		
		// Example: a matched name "ab.cd" gives "AB"; with no match, market stays "", whose split
		// yields [""], so "" is returned.
		return market.split("\\.")[0].toUpperCase(Locale.getDefault());
	}
	
	
	/**
	 * Reverse of convertAbbreviationMarketType: uppercases the part of type before the first dot
	 * and returns the tag of the first item whose name starts with it, or "" when none does.
	 */
	public static String getAbbreviationMarketType(String type) {
		if (sMarketTypes == null) {
			loadMarketType();
		}
		
		if (type == null || type.isEmpty()) {
			return "";
		}
		
		// Example: "ab.cd" becomes "AB", which matches any name starting with "AB", so file order
		// decides between names that share the prefix; the case-sensitive startsWith only matches
		// names stored in upper case.
		String market = type.split("\\.")[0].toUpperCase(Locale.getDefault());
		int len = sMarketTypes.size();
		MarketTypeItem item;
		String name;
		for (int i = 0; i < len; i++) {
			item = sMarketTypes.get(i);
			name = item.getName();
			
			if (!TextUtils.isEmpty(name) && name.startsWith(market)) {
				return item.getTag();
			}
		}
		return "";
	}
	
	/**
	 * Returns the shared list itself, so changes made by a caller are seen by every lookup; unlike
	 * the other lookups it also reloads when the list is empty.
	 */
	public static ArrayList<MarketTypeItem> getMarketTypeItems() {
		if (sMarketTypes == null || sMarketTypes.isEmpty()) {
			loadMarketType();
		}
		return sMarketTypes;
	}
	
	// 交易状态
	public static String getTradeStatusName(int tradeStatus) {
		// Maps a numeric trade status to its display label; any code without a case returns "".
		String pause = "";
		switch (tradeStatus) {
		case 18:
			pause = "未开盘";
			break;
		case 17:
			pause = "盘前";
			break;
		case 19:
			pause = "交易中";
			break;
		case 16:
			pause = "盘后";
			break;
		case 5:
			pause = "已收盘";
			break;
		case 12:
			pause = "集合竞价";
			break;
		case 7:
			pause = "停牌";
			break;
		case 2:
			pause = "休市";
			break;
		case 22:
			pause = "可恢复熔断";
			break;
		case 23:
			pause = "不可恢复熔断";
			break;
		}
		return pause;
	}
	
	/**
	 * Loads the market type table from marketTypes.xml with a DOM parser. Each item element needs
	 * name, h5Value, desc and tag attributes; a missing one throws, which stops the loop but keeps
	 * the items already added.
	 */
	private static void loadMarketType() {
		InputStream is = null;
		try {
			is = new FileInputStream(QIIConfig.QII_LOCAL_PATH + "marketTypes.xml");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The new list is assigned before parsing, so a missing file or a parse error leaves a
		// non-null, possibly empty table, and the null checks in the lookups will not retry the
		// load.
		sMarketTypes = new ArrayList<MarketTypeItem>();
		if (is != null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				Element rootElement = doc.getDocumentElement();
				NodeList typeItemNodeList = rootElement
						.getElementsByTagName("typeTtem");
				int len = typeItemNodeList.getLength();
				Node typeItemNode;
				MarketTypeItem typeItem;
				String name;
				String h5Value;
				String desc;
				String tag;
				for (int i = 0; i < len; i++) {
					typeItemNode = typeItemNodeList.item(i);
					typeItem = new MarketTypeItem();

					name = typeItemNode.getAttributes()
							.getNamedItem("name").getNodeValue();
					h5Value = typeItemNode.getAttributes()
							.getNamedItem("h5Value").getNodeValue();
					desc = typeItemNode.getAttributes()
							.getNamedItem("desc").getNodeValue();
					tag = typeItemNode.getAttributes()
							.getNamedItem("tag").getNodeValue();

					typeItem.setName(name);
					typeItem.setH5Value(h5Value);
					typeItem.setDesc(desc);
					typeItem.setTag(tag);

					sMarketTypes.add(typeItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//解析首页行情各页面配置数据
	public static ArrayList<QiiTabItem> getHomeQuoteSettings(final String filePath) {
		// Reads config.subViews from the bundled globalquote asset and builds one tab per entry
		// through homeQuoteConfigDo; because tabs are added as they are built, an exception
		// returns the tabs completed so far.
		ArrayList<QiiTabItem> homeQuoteConfigs = new ArrayList<QiiTabItem>();
        try {
        	InputStream inputStream = CommonApplication.getInstance().getAssets().open("gmu/globalquote.gmu");
			JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(inputStream)) ;
	        JsonElement element = parser.next() ;
	        JsonObject object = element.getAsJsonObject() ;
	        JsonObject config = object.getAsJsonObject("config");
	        JsonArray homeQuoteConfigArr = config.getAsJsonArray("subViews");
	        homeQuoteConfigDo(homeQuoteConfigs, homeQuoteConfigArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return homeQuoteConfigs;
	}
	
	/**
	 * Each subView needs a name and a collapses array of component id strings, and each id must
	 * exist in sComponentsDefs with header, showHeader and open. The widget's name and title both
	 * come from header, and the three helpers then fill dataSource, actionPage (which also sets
	 * hasMore) and display.
	 */
	private static void homeQuoteConfigDo(ArrayList<QiiTabItem> homeQuoteConfigs, JsonArray homeQuoteConfigArr) {
		if (!homeQuoteConfigArr.isJsonNull()) {
	        int len = homeQuoteConfigArr.size();
	        QiiTabItem configItem;
	        JsonObject homeQuoteConfigObj;
	        for (int hItem = 0; hItem < len; hItem++) {
	        	configItem = new QiiTabItem();
	        	homeQuoteConfigObj = homeQuoteConfigArr.get(hItem).getAsJsonObject();
	        	if (!homeQuoteConfigObj.isJsonNull()) {
	        		String name;
	        		name = homeQuoteConfigObj.get("name").getAsString();
	        		configItem.name = name;
	        		
	        		ArrayList<QiiWidgetItem> hgtConfigWidget = new ArrayList<QiiWidgetItem>();
	        		JsonArray homeQuoteConfigObjArr = homeQuoteConfigObj.getAsJsonArray("collapses");
	        		if (!homeQuoteConfigObjArr.isJsonNull()) { // 对于一个config(主页自选，香港市场...)下的所有collapses进行解析
	        			int length = homeQuoteConfigObjArr.size();
	        			for (int collItem = 0; collItem < length; collItem++) {	        			
	        				QiiWidgetItem widget = new QiiWidgetItem();
	        				
	        				String componentId = homeQuoteConfigObjArr.get(collItem).getAsString();
	        				// Resolves the id against the definitions loaded in the static
	        				// initializer; an id missing from them makes collObj null, which fails
	        				// on the next line.
	        				JsonObject collObj = sComponentsDefs.getAsJsonObject(componentId);
	        				String widgetName;
	        				boolean showTitle, open;
	        				widgetName = collObj.get("header").getAsString();
	        				showTitle = collObj.get("showHeader").getAsBoolean();
	        				open = collObj.get("open").getAsBoolean();
	        				
	        				widget.name = widgetName;
	        				widget.title = widgetName;
	        				widget.showTitle = showTitle;
	        				widget.open = open;
	        				
	        				homeQuoteConfigDataSourceDo(widget, collObj);
	        				homeQuoteConfigActionPageDo(widget, collObj);
	        				homeQuoteConfigDisplayDo(widget, collObj);
	        				hgtConfigWidget.add(widget);
	        			}
	        		}
	
	        		configItem.items = hgtConfigWidget;
	        	}
	        	homeQuoteConfigs.add(configItem);
	        }
		}
	}
	
	/**
	 * Fills widget.display from the display object; class, type and count are optional. count goes
	 * through Integer.parseInt directly, so unlike parseInteger a non-numeric count throws, and
	 * that exception propagates to the caller's catch.
	 */
	private static void homeQuoteConfigDisplayDo(QiiWidgetItem widget,
			JsonObject collObj) {
		if (collObj.has("display")) { // QiiWidgetItem.display数据获取
			widget.display = new QiiDisplay();
			JsonObject displayObj = collObj.getAsJsonObject("display");
			String displayType = "", displayClass = "";
			if (displayObj.has("class")) {
				widget.display.className = displayObj.get("class").getAsString();
				displayClass = widget.display.className;
			}
			if (displayObj.has("type")) {
				widget.display.displayType = displayObj.get("type").getAsString();
				displayType = widget.display.displayType;
			}
			if (displayObj.has("count")) {
				widget.display.displayCount = Integer.parseInt(displayObj.get("count").getAsString());
			}
			
			if (displayObj.has("params")) {
				JsonObject displayParam = displayObj.getAsJsonObject("params");
				
				boolean isFutureDisplay = false;
				// Only type "custom" together with class "HsFutrueCollapse" takes the future
				// branch and reads params.list of {title, market}; for example type "custom" with
				// any other class builds a regular QiiDisplayParam.
				if (!TextUtils.isEmpty(displayType) && "custom".equals(displayType) && !TextUtils.isEmpty(displayClass) && "HsFutrueCollapse".equals(displayClass)) {
					isFutureDisplay = true;
				}
				if (isFutureDisplay) {
					widget.display.futureParam = new QiiFutrueDisplayParam();
					JsonArray futrueArr = displayParam.getAsJsonArray("list");
					if (!futrueArr.isJsonNull()) {
						int futrueLen = futrueArr.size();
						ArrayList<QiiFutrueList> futrueList = new ArrayList<QiiFutrueList>(futrueLen);
						JsonObject futrueObj;
						String title, market;
						QiiFutrueList dFutrueItem;
						for (int futrueItem = 0; futrueItem < futrueLen; futrueItem++) {
							futrueObj = futrueArr.get(futrueItem).getAsJsonObject();
							
							title = futrueObj.get("title").getAsString();
							market = futrueObj.get("market").getAsString();
							
							dFutrueItem = new QiiFutrueList();
							dFutrueItem.title = title;
							dFutrueItem.market = market;
							
							futrueList.add(dFutrueItem);
						}
						
						widget.display.futureParam.list = futrueList;
					}
				} else {
					widget.display.param = new QiiDisplayParam();
					// The button needs both keys; if only one of them is present, neither is
					// stored.
					if (displayParam.has("buttonTitle") && displayParam.has("action")) {
						widget.display.param.buttonTitle = displayParam.get("buttonTitle").getAsString();
						widget.display.param.actionPage = displayParam.get("action").getAsString();
					}
					
					// Regular display params are expected to carry a stocks array, where each
					// entry needs stockCode and codeType and may have stockName, which defaults to
					// "".
					JsonArray stockArr = displayParam.getAsJsonArray("stocks");
					if (!stockArr.isJsonNull()) {
						Stock stock;
						JsonObject stockObj;
						String stockCode, stockType, stockName;
						int num = stockArr.size();
						// Sized to the JSON array so each stock keeps its index from the config.
						Stock[] displayStocks = new Stock[num];
						for (int stockItem = 0; stockItem < num; stockItem++) {
							stockObj = stockArr.get(stockItem).getAsJsonObject();
							stock = new Stock();
							stock.setStockName("");
							stockCode = stockObj.get("stockCode").getAsString(); 

							stockType = stockObj.get("codeType").getAsString();
							if (stockObj.has("stockName")) {
								stockName = stockObj.get("stockName").getAsString();
								stock.setStockName(stockName);
							}
							stock.setCodeType(stockType);
							stock.setStockcode(stockCode);
							displayStocks[stockItem] = stock;
						}
						widget.display.param.stocks = displayStocks;
					}
				}
			}
		}
	}
	
	/**
	 * Fills widget.dataSource and picks the parameter type by action. When the dataSource has no
	 * action key, the local action stays "getRankList", so params are read as rank list params
	 * while widget.dataSource.action stays unset.
	 */
	private static void homeQuoteConfigDataSourceDo(QiiWidgetItem widget,
			JsonObject collObj) {
		String action = "getRankList";
		if (collObj.has("dataSource")) {
			widget.dataSource = new QiiDataSource();
			JsonObject dataSourceObj = collObj.getAsJsonObject("dataSource");
			if (!dataSourceObj.isJsonNull()) {
				if (dataSourceObj.has("action")) {
					widget.dataSource.action = dataSourceObj.get("action").getAsString();
					action = widget.dataSource.action;
				}
				
				if (dataSourceObj.has("params")) {
					JsonObject dataParaObj = dataSourceObj.getAsJsonObject("params");
					
					if (!dataParaObj.isJsonNull()) {
						// Example: {"params":{"sortId":"x","markets":["a"]}} with no action
						// creates ranklistParam with sortId "x" and markets ["a"]; every field is
						// optional.
						if ("getRankList".equals(action)) {
							widget.dataSource.ranklistParam = new QiiRanklistParam();
							if (dataParaObj.has("sortId")) {
								widget.dataSource.ranklistParam.sortId = dataParaObj.get("sortId").getAsString();
							}
							if (dataParaObj.has("count")) {
								widget.dataSource.ranklistParam.count = dataParaObj.get("count").getAsString();
							}
							if (dataParaObj.has("orderType")) {
								widget.dataSource.ranklistParam.orderType = dataParaObj.get("orderType").getAsString();
							}
							
							if (dataParaObj.has("specialMarker")) {
								widget.dataSource.ranklistParam.specialMarker = dataParaObj.get("specialMarker").getAsString();
							}
							
							if (dataParaObj.has("markets")) {
								JsonArray dataSourceArrays = dataParaObj.getAsJsonArray("markets");
								if (!dataSourceArrays.isJsonNull()) {
									int sLen = dataSourceArrays.size();
									String[] sMarkets = new String[sLen];
									for (int seItem = 0; seItem < sLen; seItem++) {
										sMarkets[seItem] = dataSourceArrays.get(seItem).getAsString();
									}
									widget.dataSource.ranklistParam.markets = sMarkets;
								}
							}
						} else if (!TextUtils.isEmpty(action) && "getRealtime".equals(action)) {
							widget.dataSource.realtimeParam = new QiiRealtimeParam();
							if (dataParaObj.has("stocks")) {
								JsonArray dDataSourceArrays = dataParaObj.getAsJsonArray("stocks");
								if (!dDataSourceArrays.isJsonNull()) {
									int dLen = dDataSourceArrays.size();
									Stock[] dStocks = new Stock[dLen];
									for (int seItem = 0; seItem < dLen; seItem++) {
										Stock stock = new Stock();
										stock.setStockName("");
										JsonObject stockObj = dDataSourceArrays.get(seItem).getAsJsonObject();
										if (!stockObj.isJsonNull()) {
											if (stockObj.has("stockCode")) {
												String stockCode = stockObj.get("stockCode").getAsString();
												stock.setStockcode(stockCode);
											}

											if (stockObj.has("stockName")) {
												String stockName = stockObj.get("stockName").getAsString();
												stock.setStockName(stockName);
											}

											if (stockObj.has("codeType")) {
												String codeType = stockObj.get("codeType").getAsString();
												stock.setCodeType(codeType);
											}
										}
										dStocks[seItem] = stock;
									}
									widget.dataSource.realtimeParam.stocks = dStocks;
								}
							}
						} else if ("getBlockStocks".equals(action)) {
							QiiBlockStocksParam params = new QiiBlockStocksParam();
							widget.dataSource.blockStocksParam = params;
							try {
								JsonObject blockObj = dataParaObj.getAsJsonObject("block");
								if (blockObj != null) {
									params.block = new BlockItem(blockObj.get("stockCode").getAsString(), blockObj.get("codeType").getAsString());
								}
								params.count = dataParaObj.get("count").getAsInt();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Derives hasMore from whether an actionPage key exists, then fills name from gmuName, pageId
	 * and optional rank-style params; any block inside params needs stockCode, codeType and
	 * stockName.
	 */
	private static void homeQuoteConfigActionPageDo(QiiWidgetItem widget,
			JsonObject collObj) {
		// Reset first, so the flag reflects only this collObj regardless of any earlier value.
		widget.hasMore = false;
		if (collObj.has("actionPage")) { // QiiWidgetItem.actionPage 数据获取
			widget.hasMore = true ;
			widget.actionPage = new QiiActionPage();
			JsonObject actionPageObj = collObj.getAsJsonObject("actionPage");
			if (!actionPageObj.isJsonNull()) {
				if (actionPageObj.has("gmuName")) {
					widget.actionPage.name = actionPageObj.get("gmuName").getAsString();
				}
				if (actionPageObj.has("pageId")) {
					widget.actionPage.pageId = actionPageObj.get("pageId").getAsString();
				}
				
				if (actionPageObj.has("params")) {
					JsonObject actionParaObj = actionPageObj.getAsJsonObject("params");
					if (!actionParaObj.isJsonNull()) {
						// Created only when params exist; without them, actionPage.param keeps
						// whatever value QiiActionPage gives it.
						widget.actionPage.param = new QiiRanklistParam();
						if (actionParaObj.has("sortId")) {
							widget.actionPage.param.sortId = actionParaObj.get("sortId").getAsString();
						}
						if (actionParaObj.has("count")) {
							widget.actionPage.param.count = actionParaObj.get("count").getAsString();
						}
						if (actionParaObj.has("orderType")) {
							widget.actionPage.param.orderType = actionParaObj.get("orderType").getAsString();
						}
						if (actionParaObj.has("specialMarker")) {
							widget.actionPage.param.specialMarker = actionParaObj.get("specialMarker").getAsString();
						}
						if (actionParaObj.has("title")) {
							widget.actionPage.param.pageTitle = actionParaObj.get("title").getAsString();
						}
						
						if (actionParaObj.has("markets")) {
							JsonArray actionPageArrays = actionParaObj.getAsJsonArray("markets");
							if (!actionPageArrays.isJsonNull()) {
								int sLen = actionPageArrays.size();
								String[] sMarkets = new String[sLen];
								for (int seItem = 0; seItem < sLen; seItem++) {
									sMarkets[seItem] = actionPageArrays.get(seItem).getAsString();
								}
								widget.actionPage.param.markets = sMarkets;
							}
						}
						if (actionParaObj.has("block")) {
							JsonObject blockObj = actionParaObj.getAsJsonObject("block");
							widget.actionPage.param.blockItem = new BlockItem(
									blockObj.get("stockCode").getAsString(), 
									blockObj.get("codeType").getAsString());
							widget.actionPage.param.blockItem.setStockName(
									blockObj.get("stockName").getAsString());
						}
					}
				}
			}
		}
	}

	
	/**
	 * Reads hgtStocksPage.json from QII_LOCAL_PATH. Unlike the subViews path, each collapse here
	 * is an inline object rather than an id into sComponentsDefs, and every key is optional;
	 * without collapses, items is left unset.
	 */
	public static QiiTabItem getShangHaiTongConfig () {
		QiiTabItem hgtConfig = new QiiTabItem();
		try {
		    InputStream inputStream = new FileInputStream(QIIConfig.QII_LOCAL_PATH + "hgtStocksPage.json");
			JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(inputStream)) ;
	        JsonElement element = parser.next() ;
	        JsonObject object = element.getAsJsonObject() ;
	        JsonObject hgtConfigObj = object.getAsJsonObject("hgtStocksPage");
	        if (!hgtConfigObj.isJsonNull()) {
	        	if (hgtConfigObj.has("name")) {
	        		hgtConfig.name = hgtConfigObj.get("name").getAsString();
	        	}
	        	
	        	if (hgtConfigObj.has("collapses")) {
	        		JsonArray hgtConfigArray = hgtConfigObj.getAsJsonArray("collapses");
	        		if (!hgtConfigArray.isJsonNull()) {
	        			int len = hgtConfigArray.size();
	        			ArrayList<QiiWidgetItem> hgtConfigItems = new ArrayList<QiiWidgetItem>(len);
	        			for (int num = 0; num < len; num++) {
	        				QiiWidgetItem widgetItem = new QiiWidgetItem();
	        				JsonObject hgtItemObj = hgtConfigArray.get(num).getAsJsonObject();	        				
	        				if (!hgtItemObj.isJsonNull()) {
	        					if (hgtItemObj.has("header")) {
	        						// Both name and title come from header, matching
	        						// homeQuoteConfigDo.
	        						widgetItem.name = hgtItemObj.get("header").getAsString();
	        						widgetItem.title = hgtItemObj.get("header").getAsString();
	        					}
	        					if (hgtItemObj.has("showHeader")) {
	        						widgetItem.showTitle = hgtItemObj.get("showHeader").getAsBoolean();
	        					}
	        					
	        					if (hgtItemObj.has("header")) {
	        						widgetItem.name = hgtItemObj.get("header").getAsString();
	        					}
	        					
	        					if (hgtItemObj.has("open")) {
	        						widgetItem.open = hgtItemObj.get("open").getAsBoolean();
	        					}
	        					// Same helper order as homeQuoteConfigDo, so hasMore follows the
	        					// presence of actionPage here too.
	        					homeQuoteConfigDataSourceDo(widgetItem, hgtItemObj);
	        					homeQuoteConfigActionPageDo(widgetItem, hgtItemObj);
	        					homeQuoteConfigDisplayDo(widgetItem, hgtItemObj);
	        				}
	        				// The widget is added even when its JSON entry was null, so list
	        				// positions match the collapses array.
	        				hgtConfigItems.add(widgetItem);
	        			}
	        			hgtConfig.items = hgtConfigItems;
	        		}
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hgtConfig;
	}
}
