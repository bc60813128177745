/*
 * Parses sample social-service replies with a plain Gson instance and reads them back through the
 * bean getters, which pins down the JSON key names and types each bean accepts. Gson matches keys
 * to field names, so a renamed field would leave its getter null or zero and the matching
 * assertion would fail. One Gson is shared by all the tests, since it keeps no state between
 * parses.
 */
package com.wellebex.qii.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/**
 * The social-service reply beans, filled by Gson from a reply of each shape as the screens parse
 * them.
 */
public class SharedLayerBeansTest {

	private final Gson mGson = new GsonBuilder().create();

	@Test
	public void weiboListWithRetweetAndUser() {
		// One post with every nested part the list screens read: the author under user, and the
		// quoted original under retweeted_status with its own user. The source value carries
		// escaped quotes inside an HTML anchor, which shows that such text still parses as a plain
		// string.
		String json = "{\"retcode\":\"20000\",\"errorcode\":\"00000\",\"description\":\"ok\",\"content\":{\"weibolist\":[{"
				+ "\"id\":\"11\",\"text\":\"hi\",\"source\":\"<a href=\\\"x\\\">Web</a>\",\"created_at\":\"Mon Dec 14 10:00:00 +0800 2026\","
				+ "\"reposts_count\":3,\"comments_count\":4,\"bmiddle_pic\":\"b.jpg\",\"original_pic\":\"o.jpg\","
				+ "\"user\":{\"screen_name\":\"sam\",\"profile_image_url\":\"p.jpg\"},"
				+ "\"retweeted_status\":{\"id\":\"10\",\"text\":\"orig\",\"thumbnail_pic\":\"t.jpg\",\"user\":{\"screen_name\":\"ann\"}}}]}}";

		QiiSocialContractAllContent result = mGson.fromJson(json, QiiSocialContractAllContent.class);

		// retcode arrives as a JSON string, so its getter returns text; parsing it here checks
		// that the text holds a number.
		assertEquals(20000, Integer.parseInt(result.getRetcode()));
		assertEquals("00000", result.getErrorcode());
		assertEquals("ok", result.getDescription());
		QiiSocialContractAll status = result.getContent().getWeibolist().get(0);
		assertEquals("11", status.getId());
		// reposts_count and comments_count are JSON numbers and are read back as ints.
		assertEquals(3, status.getReposts_count());
		assertEquals(4, status.getComments_count());
		assertEquals("sam", status.getUser().getScreen_name());
		assertEquals("o.jpg", status.getOriginal_pic());
		assertEquals("orig", status.getRetweeted_status().getText());
		assertEquals("ann", status.getRetweeted_status().getUser().getScreen_name());
		assertEquals("t.jpg", status.getRetweeted_status().getThumbnail_pic());
	}

	@Test
	public void statusWithoutRetweetAfterRepair() {
		// The screens strip "retweeted_status":"null", before parsing again.
		String json = "{\"retcode\":\"20000\",\"content\":{\"weibolist\":[{\"id\":\"1\",\"retweeted_status\":\"null\",\"text\":\"t\"}]}}"
				.replace("\"retweeted_status\":\"null\",", "");

		QiiSocialContractAll status = mGson.fromJson(json, QiiSocialContractAllContent.class).getContent().getWeibolist().get(0);

		assertNull(status.getRetweeted_status());
		assertEquals("t", status.getText());
	}

	@Test
	public void detailsUserFeedbacksAndReferences() {
		QiiQuoteInteractionDetailsResult details = mGson.fromJson(
				"{\"retcode\":\"10000\",\"content\":{\"weibolist\":[{\"id\":\"5\",\"text\":\"x\"}]}}",
				QiiQuoteInteractionDetailsResult.class);
		assertEquals("10000", details.getRetcode());
		// Unlike the reply above, this bean exposes weibolist as an array, hence the index in
		// place of get(0).
		assertEquals("5", details.getContent().getWeibolist()[0].getId());

		QiiUser user = mGson.fromJson("{\"retcode\":\"20000\",\"content\":{\"user\":{\"name\":\"n\",\"screen_name\":\"s\"}}}",
				QiiUser.class);
		assertEquals("n", user.getContent().getUser().getName());

		QiiFeedBacksContent feedbacks = mGson.fromJson("{\"retcode\":\"20000\",\"content\":{\"feedbacks\":[{\"id\":7,"
				+ "\"wname\":\"w\",\"sendtime\":\"2026-12-14 10:00:00\",\"content\":\"c\",\"title\":\"t\",\"replys\":[{},{}]}]}}",
				QiiFeedBacksContent.class);
		QiiFeedBacks feedback = feedbacks.getContent().getFeedbacks()[0];
		assertEquals(7, feedback.getId());
		assertEquals("w", feedback.getWname());
		// The two empty reply objects still count as elements, so only the array's length is
		// checked.
		assertEquals(2, feedback.getReplys().length);

		QiiSocialRecommendStockReferenceContent refs = mGson.fromJson("{\"retcode\":\"20000\",\"content\":{\"referencelist\":"
				+ "[{\"name\":\"a\",\"sendtime\":\"2026-12-14 10:00:00\",\"content\":\"up\",\"updownflag\":-1}]}}",
				QiiSocialRecommendStockReferenceContent.class);
		// updownflag may be negative; -1 comes back unchanged in the int field.
		assertEquals(-1, refs.getContent().getReferencelist()[0].getUpdownflag());
	}

	@Test
	public void channelsAndAppCenter() {
		QiiSocialContractDynamicChannelContent channels = mGson.fromJson(
				"{\"retcode\":\"20000\",\"content\":{\"chlist\":[{\"id\":\"3\",\"title\":\"news\",\"iconurl\":\"i.png\"}]}}",
				QiiSocialContractDynamicChannelContent.class);
		assertEquals(3, Integer.parseInt(channels.getContent().getChlist()[0].getId()));
		assertEquals("news", channels.getContent().getChlist()[0].getTitle());

		QiiSocialContractDynamicChannelSinceIdContent since = mGson.fromJson(
				"{\"retcode\":\"20000\",\"content\":{\"chLastIds\":[{\"cid\":\"3\",\"wid\":\"99\"}]}}",
				QiiSocialContractDynamicChannelSinceIdContent.class);
		assertEquals("99", since.getContent().getChLastIds()[0].getWid());

		// The app list arrives as a bare JSON array with no envelope, so it parses straight into
		// an array type.
		QiiInterAppliCenterApp[] apps = mGson.fromJson("[{\"id\":\"a1\",\"name\":\"Calc\",\"url\":\"u\",\"fixed\":1,\"newflag\":0,\"dftflag\":1}]",
				QiiInterAppliCenterApp[].class);
		assertEquals("a1", apps[0].getId());
		assertEquals(1, apps[0].getFixed());
		assertEquals(1, apps[0].getDftflag());
		// The same entries also parse when wrapped under applist, through the bean named
		// QiilnterAppliCenterContentList.
		QiilnterAppliCenterContentList list = mGson.fromJson("{\"applist\":[{\"id\":\"a2\"}]}", QiilnterAppliCenterContentList.class);
		assertEquals("a2", list.getApplist()[0].getId());
	}
}
