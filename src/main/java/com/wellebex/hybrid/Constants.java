package com.wellebex.hybrid;

/**
 * 常量定义
 * 
 */
public interface Constants {
	/** 协议头尾 */
	String PROTOCOL_SCHEMA = "hsopenpage://";
	/** 参数协议段头 */

	String PROTOCOL_ARGUMENT_PREFIX = "?args=";
	/** JSON串中页面标识key */
	String JSON_KEY_PAGE_ID = "pageid";
	/** JSON串中页面URL key */
	String JSON_KEY_PAGE_URL = "startpage";
	/** JSON串中父页面ID key */
	String JSON_KEY_FRAGMENT_CONTAINER_ID = "fid";
	/** JSON串中模版名称标识key */
	String JSON_KEY_TEMPLATE = "template";
	/** JSON串中参数表key */
	String JSON_KEY_ARGUMENTS = "args";

	/** 传递参数key-逻辑ID */
	String BUNDLE_KEY_TAG = "hl_key_tag";

	/** 传递参数key-逻辑页面ID */
	String BUNDLE_KEY_PAGE_ID = "hl_key_page_id";
	/** 传递参数key-页面URL */
	String BUNDLE_KEY_URL = "hl_key_url";
	/** 传递参数key-父页面ID */
	String BUNDLE_KEY_FRAGMENT_CONTAINER_ID = "hl_key_fragment_container_id";

	/** 传递参数key-模版名称标识 */
	String BUNDLE_KEY_TEMPLATE_NAME = "hl_key_template_name";
	/** 传递参数key-动画特效 */
	String BUNDLE_KEY_ANIM_IN = "hl_key_anim_in";
	/** 传递参数key-动画特效 */
	String BUNDLE_KEY_ANIM_OUT = "hl_key_anim_out";

	/** 传递参数key-startActivityForResult中的requestCode */
	String BUNDLE_KEY_REQUEST_CODE = "hl_key_request_code";
	/** 传递参数key-参数表 */
	String BUNDLE_KEY_ARGUMENT = "hl_key_argument";
	/** 传递参数key-Fragment缓存标志 */
	String BUNDLE_KEY_FRAGMENT_CACHED = "hl_key_fragment_cached";

	/** 传递参数key-Fragment控件 */
	String BUNDLE_KEY_FRAGMENT_CLASS = "hl_key_fragment_class";
	/** 传递参数key-Fragment标识 */
	String BUNDLE_KEY_FRAGMENT_TAG = "hl_key_fragment_tag";
	/** 传递参数key-Fragment布局 */
	String BUNDLE_KEY_FRAGMENT_LAYOUT = "hl_key_fragment_layout";

	/** 传递参数key-页头 */
	String BUNDLE_KEY_HEADER = "hl_key_header";
	/** 传递参数key-页尾 */
	String BUNDLE_KEY_FOOTER = "hl_key_footer";

	/** 事件回调封包事件名称 */
	String EVENT_CALLBACK = "Hybrid$EVENT$CALLBACK";

}
