/*
 * Holds the server endpoints and database constants; the private constructor keeps it from being
 * instantiated.
 */
package com.valvozo.greenbus;

/**
 * 集中管理所有配置
 * 
 */
public final class GreenBusConfig {

	private GreenBusConfig() {

	}

	/**
	 * 基础数据的配置
	 * 1)基础地址、初始化参数等etc...
	 */
	public static final class BASE {

		/** URL BASE */
		public static final String URL_down = System.getProperty("greenbus.url", "http://203.0.113.10/greenbus-webapp/");
		/**
		 * URL_down is read once, when BASE is initialized, from the greenbus.url system property,
		 * with a built-in fallback. URL adds the openapi/app! prefix that nearly every endpoint
		 * below repeats, e.g. URL_GetUser = URL_down + "openapi/app!getUser.excsec?".
		 */
		public static final String URL = URL_down+"openapi/app!";
		/**
		 * Entries ending in "?" expect a query string appended; those without one, such as this,
		 * end at the action name.
		 */
		public static final String URL_AdvicePost = URL_down+"openapi/app!advicePost.excsec";
		public static final String URL_GetMyHistoryTicket = URL_down+"openapi/app!myHistoryTicket.excsec?";
		public static final String URL_GetMyTicket = URL_down+"openapi/app!myTicket.excsec?";
		public static final String URL_GetUser = URL_down+"openapi/app!getUser.excsec?";
		public static final String URL_LOGINVALID = URL_down+"openapi/app!loginValid.excsec?";
		public static final String URL_LineTime = URL_down+"openapi/app!myLinetimes.excsec?";
		public static final String URL_LineTimeDetail = URL_down+"openapi/app!linetimeDetail.excsec?";
		public static final String URL_LineTimePosition = URL_down+"openapi/app!getLineTimePosition.excsec?";
		public static final String URL_LinetimePost = URL_down+"openapi/app!linetimePost.excsec";
		public static final String URL_MyExpireVouchers = URL_down+"openapi/app!myExpireVouchers.excsec?";
		public static final String URL_MyJoinLinetimes = URL_down+"openapi/app!myJoinLinetimes.excsec?";
		public static final String URL_MyOrderLinetimes = URL_down+"openapi/app!myOrderLinetimes.excsec?";
		public static final String URL_MyVouchers = URL_down+"openapi/app!myVouchers.excsec?";
		public static final String URL_SearchLineTime = URL_down+"openapi/app!searchLinetime.excsec?";
		public static final String URL_SendValidcode = URL_down+"openapi/app!sendValidcode.excsec?";
		public static final String URL_TicketLineTimeDetail = URL_down+"openapi/app!ticketLinetimeDetail.excsec?";
		public static final String URL_UserInfoPost = URL_down+"openapi/app!userInfoPost.excsec?";
		public static final String URL_orderLinetimeDetail = URL_down+"openapi/app!orderLinetimeDetail.excsec?";
		/**
		 * Holds only the action suffix, without URL_down or the openapi/app! prefix; genOrderform,
		 * genOrderformWX and searchLinetimeRemainder are built the same way.
		 */
		public static final String URL_paySuccess = "paySuccess.excsec?";
		public static final String URL_signup = URL_down+"openapi/app!signup.excsec?";
		public static final String URL_genOrderform = "genOrderform.excsec?";

public static final String URL_genOrderformWX = "genOrderformWX.excsec?";
public static final String URL_ticketWebappURLs = URL_down+"openapi/app!ticketWebappURLs.excsec";
public static final String URL_nearbyLinetimes = URL_down+"openapi/app!nearbyLinetimes.excsec?";
		public static final String URL_passengersVersion = URL_down+"openapi/app!passengersVersion.excsec";
		public static final String URL_searchLinetimeRemainder = "searchLinetimeRemainder.excsec?";
		/** DB BASE */
		public static final String db_name = "greenbus.db";
		public static final int db_code = 1;
	}
}
