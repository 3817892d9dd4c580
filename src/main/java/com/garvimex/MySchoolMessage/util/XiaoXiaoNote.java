/*
 * Holds app-wide constants: the page size, a cache file and its folder on external storage, and
 * server endpoint URLs. Every endpoint is built by appending a path to HTTPURL, so changing
 * HTTPURL moves all of them at once.
 */
package com.garvimex.MySchoolMessage.util;

import android.os.Environment;

import java.io.File;

public class XiaoXiaoNote {
	/**
	 * Kept as a String, the same type as request parameter values.
	 */
	public  static final String PAGESIZE="10";//这是分页的长度
/****======缓存路径=======*/
	public  static final File   HUANCUN=new File(Environment.getExternalStorageDirectory(),"/xiaoxiao/xiaoxiao.txt");
	/**
	 * Folder that holds the HUANCUN file; the folder has to exist before that file can be written.
	 */
	public  static final File  BAO=new File(Environment.getExternalStorageDirectory(),"/xiaoxiao");
		/**
		 * Ends with a slash because the paths appended below have no leading slash.
		 */
		public  static final String HTTPURL="http://www.school-news.example/";
	public  static final String HUHUODONGFENXIANG=HTTPURL+"eventsTer/share";
//获取院系列表
	public  static final String HU_JIAOWU=HTTPURL+"officesTer/list";
//用户首先登录
			public  static final String CESHIHTPPURL="http://www.school-news.example/";
		/**
		 * Registration and login endpoints, built on HTTPURL.
		 */
		public  static final String ZHU_REGISTERACTIVITY_URL=HTTPURL+"userTer/signup";
		public  static final String ZHU_LOGINACTIVITY_URL=HTTPURL+"userTer/login";
		public  static final String ZHU_FORGETPASSWORDACTIVITY=HTTPURL+"xiaoxiao/forgot_step1.jsp";
	//用户发现页面的URL
		/**************发现页面接口**************/
		public static final String ZHU_FOUNDACTIVITY_SHETUAN_URL=HTTPURL+"clubsTer/hot";
		/**
		 * Ends with a slash so a further path segment can be appended; the next constant has no
		 * trailing slash.
		 */
		public static final String ZHU_FOUNDACTIVITY_SHETUAN_GUANZHU_URL=HTTPURL+"clubsTer/Attention/";
		public static final String ZHU_FOUNDACTIVITY_SHETUAN_XIANGQING_LIEBIAO_URL=HTTPURL+"clubsTer";
		public static final String ZHU_FOUNDACTIVITY_ZHAOPIN_URL=HTTPURL+"recuitmentTer/list";
		/**
		 * Like the offices and events detail URLs, this ends with a slash so an id segment can
		 * follow.
		 */
		public static final String ZHU_FOUNDACTIVITY_ZHAOPIN_XIANGQING_URL=HTTPURL+"recuitmentTer/";
		public static final String ZHU_FOUNDACTIVITY_JIAOWU_XIANGQING_URL=HTTPURL+"officesTer/";
		public static final String ZHU_FOUNDACTIVITY_SEARCH_URL=HTTPURL+"clubsTer/search";
		/**
		 * Fetching and submitting a school use the same URL.
		 */
		public  static final String HUOQUXUEXIAO=HTTPURL+"schoolTer";
		public  static final String TIJIAOXUEXIAO=HTTPURL+"schoolTer";
		/**
		 * Equal to HTTPURL itself, used as a prefix.
		 */
		public static final String ZHU_REMENSHETUANLIEBIAO_LOGO=HTTPURL;
			//提交意见
			public  static final String YIJIANFANKUI=HTTPURL+"feedBackTer";
			/*终端用户首页*/
			public static final String GERENZHUYE=HTTPURL+"userTer/list";
			//热门签到次数统计
			public static final String QIANDAO=HTTPURL+"eventsTer/sign";
			//热门--首页
			public  static final String ZHUJIEMIAN=HTTPURL+"eventsTer/list";
			//社团活动-----我的关注
			public  static final String WODEGUANZHU=HTTPURL+"clubsTer/Attention";
			//周边
			public  static final String HUZHOUBIAN=HTTPURL+"eventsTer/periphery";
			//获取更新的地址
			public static final String GENGXIAN=HTTPURL+"versionTer";
			public static final String HUODONGXIANGQING=HTTPURL+"eventsTer/";
			//获取评论列表点最新
			public static final String HUPINGLUN=HTTPURL+"commentsTer/list";
			//终端发布活动活着回复（评论）
			public static final String HUPINGLUNHUODONG=HTTPURL+"commentsTer/comment";
			//搜索香活动
			public static final String HUHUODONGSOUSUO=HTTPURL+"eventsTer/search";
			//活动最新最热 点赞
			public static final String ZAN=HTTPURL+"actionTer/";
			//参与人员近期
			public  static final String CANYURENYUAN=HTTPURL+"eventsTer/recently";
			//终端用户获取我的评论
			public static final String HUWODEPINGLUN=HTTPURL+"commentsTer/mycomments";
			//校园社团数字角标的 获取社团
			public static final String HUDINGYUESHUZI=HTTPURL+"clubsTer/getClubUnReaderEvents";
			//终端用户个人第一格信息。
			public static final String GERENXINXI=HTTPURL+"userTer/userinfo";
			//各个回复对应的回复
			public static final String HUPINGLUNXQ=HTTPURL+"commentsTer/";
			//活动历程最新最热的评论数
			public  static final String HUPINGLUNSHUZU=HTTPURL+"commentsTer/commentNumber";
			//用户积分明细
			public  static final String HUJIFENMINGXI=HTTPURL+"userTer/integralDetails";
}
