/*
 * Holds the app's user-action ids as Integer constants on a serializable BaseDTO subclass that
 * adds no instance fields. Ids run from 401 to 465 in declaration order, one per constant; the
 * single exception is ACTION_CLICK_QIDONG_BANNER at 391. Static constants are not serialized, so
 * only BaseDTO state travels with an instance.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * One tracked user action. The ACTION_* constants are the action ids that EventTracker reports;
 * each id is distinct. 391 is the launch banner click, which AdShowActivity also reports by number.
 */
public class EventDetailDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are boxed Integers above 127, so Integer.valueOf(401) and this constant may be
	 * different objects; compare with equals or intValue rather than ==. Because they are Integer
	 * rather than int, they are not compile-time constants and cannot be case labels in a switch.
	 */
	public static final Integer ACTION_CLICK_AD_APPSTART_CLICK = 401;
	/**
	 * Names ending in _SHOW count displays rather than clicks, despite the ACTION_CLICK prefix.
	 * 401 and 402 pair a click and a show of one ad, and 403 and 404 do the same for another.
	 */
	public static final Integer ACTION_CLICK_AD_APPSTART_SHOW = 402;
	public static final Integer ACTION_CLICK_AD_BOOKRES_VIDEO_CLICK = 403;
	public static final Integer ACTION_CLICK_AD_BOOKRES_VIDEO_SHOW = 404;
	public static final Integer ACTION_CLICK_AUDIORESDOWN_TEACHER_AUDIT = 405;
	public static final Integer ACTION_CLICK_AUDIO_BATCHDOWN = 406;
	public static final Integer ACTION_CLICK_AUDIO_ERROR = 407;
	public static final Integer ACTION_CLICK_AUDIO_SHARE = 408;
	public static final Integer ACTION_CLICK_AUDIO_TALK_CHANGESKIN = 409;
	public static final Integer ACTION_CLICK_AUDIO_TALK_LRC = 410;
	public static final Integer ACTION_CLICK_AUDIO_TEXT = 411;
	public static final Integer ACTION_CLICK_AUDIO_TIMER = 412;
	public static final Integer ACTION_CLICK_BOOKDETAIL3_RECOMMEND = 413;
	public static final Integer ACTION_CLICK_BOOKDETAIL3_RECOMMEND_MORE = 414;
	public static final Integer ACTION_CLICK_BOOKDETAIL_BUYBOOKRES = 415;
	public static final Integer ACTION_CLICK_BOOKRESDETAIL_LASTVIEWRES = 416;
	public static final Integer ACTION_CLICK_BOOKRESDETAIL_LASTVIEWRES_CLOSE = 417;
	public static final Integer ACTION_CLICK_BOOKRESDETAIL_SEARCH = 418;
	public static final Integer ACTION_CLICK_BOOKRES_DIR_BATCH_CACHE = 419;
	public static final Integer ACTION_CLICK_BUYSUCCESSED_BOOK = 420;
	public static final Integer ACTION_CLICK_BUYSUCCESSED_LESSON = 421;
	public static final Integer ACTION_CLICK_CLICKREADCATALOG_CATALOG = 422;
	public static final Integer ACTION_CLICK_CLICKREADCATALOG_SECTION = 423;
	public static final Integer ACTION_CLICK_CLICKREAD_BUY = 424;
	public static final Integer ACTION_CLICK_CLICKREAD_CATALOG = 425;
	public static final Integer ACTION_CLICK_CLICKREAD_CATALOG_THUMBNAIL = 426;
	public static final Integer ACTION_CLICK_CLICKREAD_DOWNLOAD = 427;
	public static final Integer ACTION_CLICK_CLICKREAD_PLAY = 428;
	public static final Integer ACTION_CLICK_CLICKREAD_SHIDU_BUY = 429;
	public static final Integer ACTION_CLICK_CLICKREAD_USE = 430;
	public static final Integer ACTION_CLICK_COUPONLIST_USE = 431;
	public static final Integer ACTION_CLICK_LESSONCATEGORY_HOT = 432;
	public static final Integer ACTION_CLICK_LESSONCATEGORY_NEW = 433;
	public static final Integer ACTION_CLICK_LESSON_SHARE = 434;
	public static final Integer ACTION_CLICK_LIVE_ADDQUESTION = 435;
	public static final Integer ACTION_CLICK_LIVE_STATUSES = 436;
	public static final Integer ACTION_CLICK_NOTE_EDIT_IMG_CAMERA = 437;
	public static final Integer ACTION_CLICK_NOTE_EDIT_PAGENO = 438;
	public static final Integer ACTION_CLICK_NOTE_EDIT_TEXTCONTENT = 439;
	public static final Integer ACTION_CLICK_NOTE_SEARCH_KEYWORD = 440;
	public static final Integer ACTION_CLICK_NOTE_SEARCH_TAG = 441;
	public static final Integer ACTION_CLICK_NOTE_XINJIAN = 442;
	public static final Integer ACTION_CLICK_PDF_PRINT = 443;
	/**
	 * Out of sequence at 391, below the run that starts at 401. A new id must not reuse 391 or any
	 * value from 401 to 465.
	 */
	public static final Integer ACTION_CLICK_QIDONG_BANNER = 391;
	/**
	 * The show partner of the 391 click, numbered within the main run rather than next to it.
	 */
	public static final Integer ACTION_CLICK_QIDONG_BANNER_SHOW = 444;
	public static final Integer ACTION_CLICK_RECOMMEND_MODULE = 445;
	public static final Integer ACTION_CLICK_RECOMMEND_NEWPERSON_COUPON_SHOW = 446;
	public static final Integer ACTION_CLICK_SETTING_CLOSE_SOUND_BACKGROUND = 447;
	public static final Integer ACTION_CLICK_SET_CLEARCACHE = 448;
	public static final Integer ACTION_CLICK_SPOKEN_CLICKREAD_IN = 449;
	public static final Integer ACTION_CLICK_SPOKEN_RECORDING = 450;
	public static final Integer ACTION_CLICK_TAB_CATEGORY = 451;
	public static final Integer ACTION_CLICK_TAB_ME = 452;
	public static final Integer ACTION_CLICK_VIDEO_BACK_15S = 453;
	public static final Integer ACTION_CLICK_VIDEO_BEISHU = 454;
	public static final Integer ACTION_CLICK_VIDEO_DOWN = 455;
	public static final Integer ACTION_CLICK_VIDEO_ERROR = 456;
	public static final Integer ACTION_CLICK_VIDEO_FAV = 457;
	public static final Integer ACTION_CLICK_VIDEO_FULLSCREEN = 458;
	/**
	 * Fullscreen actions have their own ids apart from the inline ones, e.g.
	 * VIDEO_FULLSCREEN_SHARE is 464 and VIDEO_SHARE is 465, so reports can tell the two player
	 * modes apart.
	 */
	public static final Integer ACTION_CLICK_VIDEO_FULLSCREEN_BEISHU = 459;
	public static final Integer ACTION_CLICK_VIDEO_FULLSCREEN_DOWN = 460;
	public static final Integer ACTION_CLICK_VIDEO_FULLSCREEN_FAV = 461;
	public static final Integer ACTION_CLICK_VIDEO_FULLSCREEN_NEWNOTE = 462;
	public static final Integer ACTION_CLICK_VIDEO_FULLSCREEN_NOTELIST = 463;
	public static final Integer ACTION_CLICK_VIDEO_FULLSCREEN_SHARE = 464;
	/**
	 * Highest id in use. The next constant appended here continues at 466, which keeps the run
	 * unbroken.
	 */
	public static final Integer ACTION_CLICK_VIDEO_SHARE = 465;
}
